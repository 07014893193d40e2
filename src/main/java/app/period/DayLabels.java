/*
 * Chooses singular or plural day wording for a count and formats numbers as ordinals. It uses the
 * suffix table when LocaleUtils reports English and appends a trailing period otherwise.
 */
package app.period;

import android.content.Context;

import com.zenrelix.periodlite.R;

public abstract class DayLabels {
    private static final String[] ORDINAL_SUFFIXES = {"", "", "", "", "", "", "", "", "", ""};

    /**
     * Returns the singular resource only for 1 and -1; 0 and every other count use the plural.
     */
    public static int getDayLabelRes(int days) {
        if (Math.abs(days) == 1) {
            return R.string.day_singular;
        }
        return R.string.day_plural;
    }

    public static String getDayLabel(int days, Context context) {
        if (Math.abs(days) == 1) {
            return context.getString(R.string.day_singular);
        }
        return context.getString(R.string.day_plural);
    }

    public static String toOrdinal(int number) {
        if (LocaleUtils.isEnglish()) {
            // Math.abs handles negative numbers: -21 % 100 is -21, so the index becomes 1.
            int lastTwoDigits = Math.abs(number % 100);
            // 11 to 19 take the first suffix, all others the one for their last digit
            return new StringBuilder().append(Integer.toString(number))
                    .append(ORDINAL_SUFFIXES[lastTwoDigits > 10 && lastTwoDigits < 20 ? 0 : lastTwoDigits % 10])
                    .toString();
        }
        // For example, 3 becomes 3. in this branch.
        return Integer.toString(number) + ".";
    }
}
