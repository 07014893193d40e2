/*
 * Formats day counts and ordinal numbers for display. The day unit is singular only for 1 and -1.
 * Ordinals get an English suffix when LocaleUtils reports English and a trailing period otherwise.
 */
package period;

import android.content.Context;

import com.zenrelix.periodlite.R;

import app.period.LocaleUtils;

public class OrdinalFormatter
{
    private static final String[] SUFFIXES;
    
    public static int dayUnitRes(final int number) {
        if (Math.abs(number) == 1) {
            return R.string.day_singular;
        }
        return R.string.day_plural;
    }
    
    public static String dayUnit(final int number, final Context context) {
        if (Math.abs(number) == 1) {
            return context.getString(R.string.day_singular);
        }
        return context.getString(R.string.day_plural);
    }
    
    public static String ordinal(final int number) {
        if (LocaleUtils.isEnglish()) {
            // The last two digits decide the suffix. 11 to 19 take "th"; otherwise the last digit
            // indexes SUFFIXES. So 22 gives "22nd", 112 gives "112th", 101 gives "101st", and
            // because of Math.abs, -21 gives "-21st".
            final int abs = Math.abs(number % 100);
            int suffixIndex;
            if (abs > 10 && abs < 20) {
                suffixIndex = 0;
            }
            else {
                suffixIndex = abs % 10;
            }
            return Integer.toString(number) + OrdinalFormatter.SUFFIXES[suffixIndex];
        }
        // For example, 3 becomes "3.".
        return Integer.toString(number) + ".";
    }
    
    static {
        SUFFIXES = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
    }
}
