/*
 * Returns twelve month names: a fixed localized table when LocaleUtils reports Russian, otherwise
 * names from the platform's DateUtils.
 */
package period;

import android.text.format.DateUtils;

public class MonthNames {
    public static String[] getMonthNames() {
        String[] strArr = new String[12];
        if (LocaleUtils.isRussian()) {
            return LocalizedMonths.monthNames;
        }
        for (int i = 0; i < 12; i++) {
            strArr[i] = DateUtils.getMonthString(i + 0, 20);
        }
        return strArr;
    }
}
