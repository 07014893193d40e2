/*
 * Maps a year and month to a calendar pager page index, twelve pages per year, counted from a base
 * year ten years before the current year.
 */
package com.zenrelix.periodlite;

import app.period.CalendarUtils;

public class MonthIndexUtils {
    static int toPageIndex(int year, int month) {
        int relativeIndex = toRelativeIndex(year);
        return relativeIndex * 12 + month;
    }

    static int getBaseYear() {
        int now = CalendarUtils.getCurrentYear();
        int beginningYear = now - 21 + 1;
        int pastYear = beginningYear + 10;
        return pastYear;
    }

    static int toRelativeIndex(int year) {
        return year - getBaseYear();
    }
}
