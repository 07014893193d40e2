package app.period;

/**
 * Value with a label, a timestamp and a count; its string form is the label.
 */

public class LabeledValue {
    String label;
    long timeMillis;

    public int getCount() {
        return count;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    int count;

    public LabeledValue(String label, long timeMillis, int count) {

        this.label = label;
        this.timeMillis = timeMillis;
        this.count = count;
    }

    /**
     * Only the label is returned, so list widgets that render items through toString show the
     * label alone.
     */
    @Override
    public String toString() {
        return label;
    }
}
