/*
 * Declares a receiver for an Intent result, with its ids, key and ready state.
 */
package app.period.ui;

import android.content.Intent;

public interface ResultHandler {
    public void handleResult(Intent result);
    public int[] getIds();
    public String getKey();
    public boolean isReady();
}
