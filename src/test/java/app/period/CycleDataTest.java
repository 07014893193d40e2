/*
 * Robolectric tests of PeriodDatabase and CycleInfo. They cover storing and reading period and day
 * records, averaging stored lengths into the settings, the dates and phases predicted from one
 * cycle, and the rows PeriodStatisticLoader returns. TestState.reset in setUp clears the static
 * CycleInfo and database caches, so getInstance in each test returns a new object holding its
 * defaults.
 */
package app.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CycleDataTest {
    private Context context;
    private PeriodDatabase db;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = new PeriodDatabase(context);
    }

    /**
     * Only the date and the period, cycle and luteal lengths vary; every other field is zero and
     * the note is empty.
     */
    private void addPeriod(int year, int month, int day, int periodLength, int cycleLength, int lutealLength) {
        assertTrue(db.addPeriodRecord(new PeriodRecord(0, year, month, day, 0, 0, 0, 0, 0, 0,
                periodLength, cycleLength, lutealLength, "", 0, 0, 0, 0)));
    }

    @Test
    public void periodsAndDayRecordsAreStoredAndReadBack() {
        addPeriod(2026, Calendar.MARCH, 1, 5, 29, 14);
        addPeriod(2026, Calendar.MARCH, 30, 4, 28, 14);

        assertTrue(db.periodExists(2026, Calendar.MARCH, 30));
        assertFalse(db.periodExists(2026, Calendar.MARCH, 31));
        // The period before March 30 is the one started March 1, not March 30 itself, so only
        // strictly earlier starts count, and March 1 has none.
        PeriodRecord previous = db.getPreviousPeriod(2026, Calendar.MARCH, 30);
        assertEquals(1, previous.startDay);
        assertEquals(29, previous.cycleLength);
        assertNull(db.getPreviousPeriod(2026, Calendar.MARCH, 1));

        DayRecord day = new DayRecord(2026, Calendar.MARCH, 3);
        day.note = "Tired, didn't sleep";
        day.temperature = 36.8;
        day.headache = 1;
        assertTrue(db.addDayRecord(day));
        // The note, temperature and headache read back equal to the values written.
        DayRecord read = db.getDayRecord(2026, Calendar.MARCH, 3);
        assertEquals("Tired, didn't sleep", read.note);
        assertEquals(36.8, read.temperature, 0.001);
        assertEquals(1, read.headache);
        // A day with no row comes back as an empty record of that date.
        DayRecord empty = db.getDayRecord(2026, Calendar.MARCH, 4);
        assertEquals(4, empty.day);
        assertEquals(0, empty.headache);
    }

    @Test
    public void aPeriodWithoutANoteKeepsAnEmptyNote() {
        assertTrue(db.addPeriodRecord(new PeriodRecord(0, 2026, Calendar.MARCH, 1, 0, 0, 0, 0, 0, 0,
                5, 29, 14, null, 0, 0, 0, 0)));
        // The March 1 period is read back as the one before March 2; a null note is stored as an
        // empty string both on insert and on update.
        PeriodRecord stored = db.getPreviousPeriod(2026, Calendar.MARCH, 2);
        assertEquals("", stored.note);
        stored.note = null;
        assertTrue(db.updatePeriodRecord(stored));
        assertEquals("", db.getPreviousPeriod(2026, Calendar.MARCH, 2).note);
    }

    @Test
    public void averagesSkipLengthsOutOfRange() {
        addPeriod(2026, Calendar.JANUARY, 1, 5, 30, 14);
        addPeriod(2026, Calendar.JANUARY, 31, 3, 26, 12);
        // Out of range: a 12-day period and a 60-day cycle count toward neither average.
        addPeriod(2026, Calendar.FEBRUARY, 26, 12, 60, 13);
        CycleInfo info = CycleInfo.getInstance(context);

        assertTrue(db.computeAveragePeriods(info));
        // Period (5 + 3) / 2 = 4 and cycle (30 + 26) / 2 = 28; the 13-day luteal length is in
        // range, so luteal is (14 + 12 + 13) / 3 = 13.
        assertEquals(4, info.periodLengthSetting);
        assertEquals(28, info.cycleLengthSetting);
        assertEquals(13, info.lutealLengthSetting);
        assertEquals(3, info.ovulationOffset);
    }

    @Test
    public void singlePeriodIsAveragedWithTheDefaults() {
        addPeriod(2026, Calendar.JANUARY, 1, 6, 30, 12);
        CycleInfo info = CycleInfo.getInstance(context);

        // Each value lies halfway between the record and a default; for example, cycle (30 + 28) /
        // 2 = 29, using the 28 that noPeriodsLeaveTheSettingsAlone shows.
        assertTrue(db.computeAveragePeriods(info));
        assertEquals(5, info.periodLengthSetting);
        assertEquals(29, info.cycleLengthSetting);
        assertEquals(13, info.lutealLengthSetting);
    }

    @Test
    public void noPeriodsLeaveTheSettingsAlone() {
        CycleInfo info = CycleInfo.getInstance(context);
        // With no rows the call still reports success and changes nothing.
        assertTrue(db.computeAveragePeriods(info));
        assertEquals(28, info.cycleLengthSetting);
        assertEquals(0, info.ovulationOffset);
    }

    @Test
    public void predictionsFollowTheCycleLengths() {
        CycleInfo info = CycleInfo.getInstance(context);
        info.startYear = 2026;
        info.startMonth = Calendar.MAY;
        info.startDay = 1;
        info.cycleLength = 30;
        info.lutealLength = 14;
        info.periodLength = 5;

        // The next start is start plus cycle: May 1 + 30 days = May 31.
        assertDate(2026, Calendar.MAY, 31, info.getNextPeriodStart());
        // Ovulation is the next start minus luteal: May 31 − 14 = May 17.
        assertDate(2026, Calendar.MAY, 17, info.getOvulationDate());
        // The fertile window runs from five days before ovulation (May 12) to the day after it
        // (May 18).
        assertDate(2026, Calendar.MAY, 12, info.getFertileStart());
        assertDate(2026, Calendar.MAY, 18, info.getFertileEnd());
        // The period ends on start + 5 − 1 = May 5.
        assertDate(2026, Calendar.MAY, 5, info.getPeriodEnd());
        // The second argument counts days from the start, with 0 for May 1: 4 is May 5, the last
        // period day; 16 is May 17, ovulation; 17 is the day after.
        assertEquals(CyclePhase.PERIOD, CycleUtils.getPhase(info, 4));
        assertEquals(CyclePhase.FOLLICULAR_PHASE, CycleUtils.getPhase(info, 15));
        assertEquals(CyclePhase.OVULATION, CycleUtils.getPhase(info, 16));
        assertEquals(CyclePhase.LUTEAL_PHASE, CycleUtils.getPhase(info, 17));

        // A logged end and ovulation take the place of the computed ones.
        info.loggedPeriodYear = 2026;
        info.loggedPeriodMonth = Calendar.MAY;
        info.loggedPeriodDay = 7;
        info.loggedOvulationYear = 2026;
        info.loggedOvulationMonth = Calendar.MAY;
        info.loggedOvulationDay = 15;
        // A logged end of May 7 gives 7 days, May 1 to 7 inclusive; the logged ovulation on May 15
        // is 16 days before May 31, which moves the fertile start to May 10.
        assertEquals(7, info.getPeriodDays());
        assertEquals(16, info.getLutealLength());
        assertDate(2026, Calendar.MAY, 10, info.getFertileStart());
    }

    @Test
    public void statisticsListStoredCyclesThenTheCurrentOne() {
        addPeriod(2026, Calendar.JANUARY, 1, 5, 30, 14);
        addPeriod(2026, Calendar.JANUARY, 31, 4, 28, 14);
        CycleInfo info = CycleInfo.getInstance(context);
        info.startYear = 2026;
        info.startMonth = Calendar.FEBRUARY;
        info.startDay = 28;

        // With today included, the two stored periods come oldest first, and the current cycle
        // started February 28 is appended with cycleLength −1.
        ArrayList records = new PeriodStatisticLoader(context, true).loadInBackground().getRecords();
        assertEquals(3, records.size());
        assertEquals(1, ((PeriodRecord) records.get(0)).startDay);
        PeriodRecord current = (PeriodRecord) records.get(2);
        assertEquals(28, current.startDay);
        assertEquals(-1, current.cycleLength);

        // Without today only the newest 24 stored periods come, newest first.
        records = new PeriodStatisticLoader(context, false).loadInBackground().getRecords();
        assertEquals(2, records.size());
        // Newest first, so index 0 is the January 31 period.
        assertEquals(31, ((PeriodRecord) records.get(0)).startDay);
    }

    /**
     * Only year, month and day are compared, so the time of day held by the Calendar does not
     * matter.
     */
    private static void assertDate(int year, int month, int day, Calendar actual) {
        assertEquals(year, actual.get(Calendar.YEAR));
        assertEquals(month, actual.get(Calendar.MONTH));
        assertEquals(day, actual.get(Calendar.DAY_OF_MONTH));
    }
}
