/*
 * Callbacks for a help page being selected by index and for the help being dismissed.
 */
package app.period.ui;

public interface HelpPageListener {
    void onPageSelected(int page);

    void onDismiss();
}
