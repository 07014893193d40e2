/*
 * Maps a year and month to a month count from a base year ten years before
 * CalendarUtils.getCurrentYear(), matching MonthPagerAdapter positions.
 */
package com.zenrelix.periodlite;

import app.period.CalendarUtils;

public abstract class CalendarMath {
    static int toMonthIndex(final int year, final int month) {
        return CalendarMath.toYearOffset(year) * 12 + month;
    }
    static int getBaseYear() {
        return CalendarUtils.getCurrentYear() - 10;
    }

    static int toYearOffset(final int year) {
        return year - CalendarMath.getBaseYear();
    }
}
