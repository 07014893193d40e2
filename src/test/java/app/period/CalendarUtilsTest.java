package app.period;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CalendarUtilsTest {

    @Test
    public void daysBetweenCountsAcrossYearAndLeapDay() {
        Calendar later = new GregorianCalendar(2024, Calendar.MARCH, 1);
        Calendar earlier = new GregorianCalendar(2023, Calendar.DECEMBER, 31);
        // 31 Dec to 1 Mar in a leap year: 1 + 31 + 29 days; positive when the first date is later.
        assertEquals(61, CalendarUtils.daysBetween(later, earlier));
        assertEquals(-61, CalendarUtils.daysBetween(earlier, later));
    }

    @Test
    public void addDaysCarriesOverTheYear() {
        Calendar cal = CalendarUtils.addDays(2023, Calendar.DECEMBER, 31, 1);
        assertEquals(2024, cal.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
        assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
