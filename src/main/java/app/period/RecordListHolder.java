package app.period;

import java.util.ArrayList;

/**
 * Container for a list of records.
 */
public class RecordListHolder {
    ArrayList records;

    /**
     * Stores the given list as is; no copy is made and null is accepted.
     */
    public RecordListHolder(ArrayList records) {
        this.records = records;
    }

    public ArrayList getRecords() {
        return records;
    }
}
