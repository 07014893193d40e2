/*
 * Declares one check that decides whether a given DayRecord is accepted.
 */
package app.period.ui;

import com.zenrelix.periodlite.utils.DayRecord;

public interface RecordValidator {
    public boolean accept(DayRecord record);
}
