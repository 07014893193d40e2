package app.ui;

/**
 * Marks a fragment that shows a chart of the stored day records.
 */
public interface ChartFragmentInterface {
}
