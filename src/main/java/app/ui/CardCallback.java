package app.ui;

import app.period.ui.HelpPageListener;

/**
 * Card callback for a selected index and for a reset. It is the HelpPageListener of the choice
 * dialog under other names: the dialog's OK and cancel reach a CardCallback too.
 */
public interface CardCallback extends HelpPageListener {

    void onSelectedIndex(int selectedIndex);

    void onReset();

    @Override
    default void onPageSelected(int page) {
        onSelectedIndex(page);
    }

    @Override
    default void onDismiss() {
        onReset();
    }
}
