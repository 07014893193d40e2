package app.ui;

import android.content.Intent;

/**
 * A page that HomeActivity hosts (home or settings): it hears the results meant for one of its
 * cards, by the card's tag, and the space that the bottom of the screen takes.
 */
public interface HomeChildListener {
    void onChildEvent(String tag, Intent intent);

    void onSpacingChanged(int height);
}
