/*
 * Predicate that tells whether a given DayRecord matches.
 */
package app.ui;

import com.zenrelix.periodlite.utils.DayRecord;

public interface DayRecordFilter
{
    boolean matches(DayRecord day);
}
