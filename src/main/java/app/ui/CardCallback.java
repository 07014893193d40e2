package app.ui;

/**
 * Card callback for a selected index and for a reset.
 */
public interface CardCallback {

    void onSelectedIndex(int selectedIndex);

    void onReset();

}
