/*
 * Wraps a list of PeriodRecord objects as a single loader result; getRecords returns the stored
 * reference itself.
 */
package period;

import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;

public class PeriodRecordList {
    ArrayList<PeriodRecord> records;

    public PeriodRecordList(ArrayList<PeriodRecord> records) {
        this.records = records;
    }

    public ArrayList<PeriodRecord> getRecords() {
        return records;
    }
}
