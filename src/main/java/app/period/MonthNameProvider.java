/*
 * Returns month names indexed from 0 for January: the DateFormatUtils table when
 * LocaleUtils.isRussian() holds, otherwise Android's DateUtils month strings.
 */
package app.period;

import android.text.format.DateUtils;

public abstract class MonthNameProvider {
    public static String[] getMonthNames() {
        String[] monthNames = new String[12];
        if (LocaleUtils.isRussian()) {
            monthNames = DateFormatUtils.monthNames;
        } else {
            for (int i = 0; i < 12; i++) {
                monthNames[i] = DateUtils.getMonthString(i, 20);
            }
        }
        return monthNames;
    }
}
