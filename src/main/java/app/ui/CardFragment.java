package app.ui;

import android.content.Intent;

/**
 * A card of the home or settings screen: its host passes on a result that may change what the
 * card shows.
 */
public interface CardFragment {
    void onDataChanged(Intent data);
}
