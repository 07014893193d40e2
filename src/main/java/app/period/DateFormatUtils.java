package app.period;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts for the calendar and the cycle stream. Russian month titles take the nominative
 * month names, which the Russian "MMMM" pattern does not give.
 */
public abstract class DateFormatUtils {

    public static final String[] monthNames = {"Январь", "Февраль", "Март", "Апрель", "Май",
            "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

    public static SimpleDateFormat getDateFormat(Resources res) {
        return new SimpleDateFormat("d MMMM", res.getConfiguration().locale);
    }

    public static SimpleDateFormat getMonthYearFormat(Resources res) {
        return new SimpleDateFormat("MMMM yyyy", res.getConfiguration().locale);
    }

    /** Day and month in Russian, e.g. "1 января". */
    public static String format(Calendar cal) {
        return new SimpleDateFormat("d MMMM", new Locale("ru")).format(cal.getTime());
    }

    public static String formatMonthYear(Calendar cal) {
        return monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
    }

    public static String formatLocalizedMonthYear(Context context, Calendar cal) {
        return DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }
}
