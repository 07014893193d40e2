package app.period;

import java.util.ArrayList;

/**
 * Container for the period records used by the statistics.
 */
public class StatisticsResult {
    ArrayList records;

    /**
     * Keeps the given list itself; no copy is made.
     */
    public StatisticsResult(ArrayList records) {
        this.records = records;
    }

    public ArrayList getRecords() {
        return records;
    }
}
