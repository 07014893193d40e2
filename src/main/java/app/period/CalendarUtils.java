/*
 * Static date helpers built on java.util.Calendar. They build and shift dates, check whether a
 * date falls in an inclusive range, count days through Julian day numbers, give month lengths, and
 * move a calendar to the first or last millisecond of its day. daysBetween reads a Calendar's
 * fields and turns its 0-based month into a 1-based one. It then passes them through
 * daysBetweenFields to toJulianDay, whose results differ by whole days.
 */
package app.period;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class CalendarUtils {

    /**
     * month is 0-based, as in the GregorianCalendar constructor. add rolls over month and year, so
     * (2024, 1, 28, 2) gives 1 March 2024, and a negative days moves backwards.
     */
    public static Calendar addDays(int year, int month, int day, int days) {
        Calendar cal = new GregorianCalendar(year, month, day);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal;
    }

    public static boolean isInRange(Calendar date, Calendar start, Calendar end) {
        return isDateInRange(date.getTime(), start, end);
    }

    /**
     * Both bounds are inclusive and whole instants are compared, time of day included. A time
     * later on the end day falls outside unless end has been moved with setEndOfDay.
     */
    public static boolean isDateInRange(Date date, Calendar start, Calendar end) {
        Date startInst = start.getTime();
        Date endInst = end.getTime();

        if ((date.equals(startInst) || date.after(startInst)) && (date.before(endInst) || date.equals(endInst))) {
            return true;
        }
        else {
            return false;
        }
    }

    public static int daysBetweenFields(int year, int month, int day, int year1, int month1, int day1) {
        // Returns the first date minus the second, each given with a 1-based month.
        return toJulianDay(year, month, day) - toJulianDay(year1, month1, day1);
    }

    /**
     * The result is calstart minus calend, so it is negative when calstart is earlier. Only the
     * date fields are read, so time of day plays no part.
     */
    public static int daysBetween(Calendar calstart, Calendar calend) {
        int year = calstart.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, while toJulianDay expects 1-based months.
        int month = calstart.get(Calendar.MONTH) + 1;
        int day = calstart.get(Calendar.DAY_OF_MONTH);

        int year1 = calend.get(Calendar.YEAR);
        int month1 = calend.get(Calendar.MONTH) + 1;
        int day1 = calend.get(Calendar.DAY_OF_MONTH);

        return daysBetweenFields(year, month, day, year1, month1, day1);
    }

    /**
     * Takes a 0-based month as Calendar uses it, with 0 for January and 1 for February; any value
     * outside 0 to 11 throws.
     */
    public static int daysInMonth(int month, int year) {
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            case 1: {
                // Gregorian leap rule: 2024 and 2000 give 29 days, 1900 gives 28.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                    return 29;
                else return 28;
            }
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
    }

    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * Computes the Julian day number of a Gregorian date with a 1-based month. January and
     * February count as months 10 and 11 of the previous year, so the shifted year starts in March
     * and the leap day falls last. For (2000, 1, 1): a = 1, y = 6799, m = 10, giving 1 + 306 +
     * 2481635 + 1699 - 67 + 16 - 32045 = 2451545.
     */
    public static int toJulianDay(int year, int month, int day){
        int a = (14 - month)/ 12;
        int y = year + 4800 - a;
        int m = month + 12*a - 3;
        return day + (153*m + 2)/5 + 365*y + y/4 - y/100 + y/400 - 32045;
    }

    /**
     * Compares the year, month and day fields as each calendar sees them in its own time zone;
     * hours and smaller fields are ignored.
     */
    public static boolean isSameDay(Calendar arg0, Calendar arg1) {
        if (arg0.get(Calendar.MONTH) == arg1.get(Calendar.MONTH)) {
            if (arg0.get(Calendar.YEAR) == arg1.get(Calendar.YEAR)) {
                if (arg0.get(Calendar.DAY_OF_MONTH) == arg1.get(Calendar.DAY_OF_MONTH)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Changes cal in place to the last millisecond of its day, 23:59:59.999, which makes it an
     * inclusive upper bound for isDateInRange.
     */
    public static void setEndOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Changes cal in place to midnight at the start of its day.
     */
    public static void setStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
