/*
 * Passes a result Intent on; PillCardFragment responds by rendering its card again.
 */
package app.period.ui;

import android.content.Intent;

public interface PillIntentListener {
    void onPillResult(Intent data);
}
