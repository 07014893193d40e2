/*
 * Declares a callback reporting one selection change with its total count.
 */
package app.ui;

public interface SelectionListener {
    void onSelected(Boolean selection, int selectedId, int totalSelectionCount,
                    String title, String subTitle);
}
