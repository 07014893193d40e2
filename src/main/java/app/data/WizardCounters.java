/*
 * Holds two integer counts, primary and secondary, each starting at zero.
 */
package app.data;

public class WizardCounters {
    int primaryCount = 0;
    int secondaryCount = 0;

    public WizardCounters() {
    }
}
