/*
 * Holds one cycle's state: the start date, an optional recorded end date and ovulation date, the
 * expected lengths, the fertile window sizes and the calculated averages. From these it derives
 * dates and day counts. A recorded end or ovulation date is used in place of the date computed
 * from the lengths. A process-wide instance is loaded lazily through MasterDataManager, while
 * nextCycle and weekStartOfYear build new, unsaved objects for projected cycles. Months are
 * zero-based, as in java.util.Calendar.
 */
package period;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PeriodMasterData
{
    /**
     * Set on the first call to get; MasterDataManager.refresh can reload this same object in
     * place.
     */
    private static PeriodMasterData instance = null;
    public int year;
    public int month;
    public int day;
    public int endYear;
    public int endMonth;
    public int endDay;
    public int ovulationYear;
    public int ovulationMonth;
    public int ovulationDay;
    public int periodLength;
    public int cycleLength;
    public int lutealLength;
    public int fertileDaysPre;
    public int fertileDaysPost;
    public int numberOfCycles;
    public int calcPeriodLength;
    public int calcCycleLength;
    public int calcLutealLength;
    public int firstDayOfWeek;
    public boolean setupFinished;
    public boolean autoCalculation;
    
    /**
     * Only classes in this package or subclasses can construct one. Int fields stay 0 until they
     * are loaded, reset or copied.
     */
    protected PeriodMasterData() {
        this.setupFinished = false;
        this.autoCalculation = false;
    }
    
    /**
     * Not synchronized. The first call loads from preferences, and every later call returns that
     * object whatever context it is given.
     */
    public static PeriodMasterData get(final Context context) {
        if (PeriodMasterData.instance == null) {
            PeriodMasterData.instance = MasterDataManager.load(context);
        }
        return PeriodMasterData.instance;
    }
    
    /**
     * Limits the averages to 1 to 10 period days, 10 to 55 cycle days and 5 to 28 luteal days; a
     * computed cycle of 60, for example, becomes 55. The clamped averages replace the lengths that
     * the projections use only when autoCalculation is on.
     */
    public void clampValues() {
        if (this.calcPeriodLength < 1) {
            this.calcPeriodLength = 1;
        }
        if (this.calcPeriodLength > 10) {
            this.calcPeriodLength = 10;
        }
        if (this.calcCycleLength < 10) {
            this.calcCycleLength = 10;
        }
        if (this.calcCycleLength > 55) {
            this.calcCycleLength = 55;
        }
        if (this.calcLutealLength < 5) {
            this.calcLutealLength = 5;
        }
        if (this.calcLutealLength > 28) {
            this.calcLutealLength = 28;
        }
        if (this.autoCalculation) {
            this.periodLength = this.calcPeriodLength;
            this.cycleLength = this.calcCycleLength;
            this.lutealLength = this.calcLutealLength;
        }
    }
    
    /**
     * The target date is passed first and today second, as in daysUntilNextPeriod; daysSinceStart
     * passes today first.
     */
    public int daysToOvulation() {
        final Calendar instance = Calendar.getInstance();
        return CalendarUtils.daysBetween(this.ovulationDate(), instance);
    }
    
    public int daysSinceStart() {
        return CalendarUtils.daysBetween(Calendar.getInstance(), this.startDate());
    }
    
    public int daysUntilNextPeriod() {
        final Calendar instance = Calendar.getInstance();
        return CalendarUtils.daysBetween(this.nextPeriodStart(), instance);
    }
    
    /**
     * Field 5 is Calendar.DAY_OF_MONTH. With fertileDaysPost 1, ovulation on the 14th gives the
     * 15th.
     */
    public Calendar fertileEnd() {
        final Calendar ovulationDate = this.ovulationDate();
        ovulationDate.add(5, this.fertileDaysPost);
        return ovulationDate;
    }
    
    /**
     * With the default 5 days, ovulation on the 14th gives a window starting on the 9th.
     */
    public Calendar fertileStart() {
        final Calendar ovulationDate = this.ovulationDate();
        ovulationDate.add(5, -this.fertileDaysPre);
        return ovulationDate;
    }
    
    /**
     * Month 0 is January, so only the year and the day must be positive; the zeros set by clearEnd
     * fail this check.
     */
    public boolean hasEndData() {
        return this.endYear > 0 && this.endMonth >= 0 && this.endDay > 0;
    }
    
    public boolean hasOvulationData() {
        return this.ovulationYear > 0 && this.ovulationMonth >= 0 && this.ovulationDay > 0;
    }
    
    /**
     * With a recorded ovulation date, the result is measured from that date to the projected next
     * start, and lutealLength is ignored.
     */
    public int lutealDays() {
        if (this.hasOvulationData()) {
            final Calendar ovulationDate = this.ovulationDate();
            return CalendarUtils.daysBetween(this.nextPeriodStart(), ovulationDate);
        }
        return this.lutealLength;
    }
    
    /**
     * Builds the following cycle, starting on nextPeriodStart. Lengths, fertile-day counts, the
     * cycle count, autoCalculation and the averages carry forward. End and ovulation dates are
     * cleared and setupFinished is forced to true. firstDayOfWeek is not copied and stays 0. The
     * result is not saved.
     */
    public PeriodMasterData nextCycle() {
        final PeriodMasterData periodMasterData = new PeriodMasterData();
        final Calendar nextPeriodStart = this.nextPeriodStart();
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        periodMasterData.year = nextPeriodStart.get(1);
        periodMasterData.month = nextPeriodStart.get(2);
        periodMasterData.day = nextPeriodStart.get(5);
        periodMasterData.periodLength = this.periodLength;
        periodMasterData.cycleLength = this.cycleLength;
        periodMasterData.lutealLength = this.lutealLength;
        periodMasterData.fertileDaysPre = this.fertileDaysPre;
        periodMasterData.fertileDaysPost = this.fertileDaysPost;
        periodMasterData.setupFinished = true;
        periodMasterData.numberOfCycles = this.numberOfCycles;
        periodMasterData.autoCalculation = this.autoCalculation;
        periodMasterData.calcLutealLength = this.calcLutealLength;
        periodMasterData.calcCycleLength = this.calcCycleLength;
        periodMasterData.calcPeriodLength = this.calcPeriodLength;
        periodMasterData.clearEnd();
        periodMasterData.clearOvulation();
        return periodMasterData;
    }
    
    /**
     * Only the date of the current Calendar is overwritten, so the result keeps the current time
     * of day, unlike startDate, which is at midnight. A start of 1 March with cycleLength 28 gives
     * 29 March.
     */
    public Calendar nextPeriodStart() {
        final Calendar instance = Calendar.getInstance();
        instance.set(this.year, this.month, this.day);
        instance.add(5, this.cycleLength);
        return instance;
    }
    
    /**
     * Without a recorded date, ovulation falls cycleLength - lutealLength days after the start.
     * That is day 14 for 28 and 14, the same day phaseForDay labels OVULATION.
     */
    public Calendar ovulationDate() {
        if (this.hasOvulationData()) {
            return new GregorianCalendar(this.ovulationYear, this.ovulationMonth, this.ovulationDay);
        }
        return CycleCalendar.makeCalendarOffset(this.year, this.month, this.day, this.cycleLength, this.lutealLength);
    }
    
    /**
     * Adding 1 to the difference between end and start counts both the start day and the end day.
     */
    public int periodLengthDays() {
        if (this.hasEndData()) {
            return CalendarUtils.daysBetween(new GregorianCalendar(this.endYear, this.endMonth, this.endDay), this.startDate()) + 1;
        }
        return this.periodLength;
    }
    
    public Calendar periodEnd() {
        if (this.hasEndData()) {
            return new GregorianCalendar(this.endYear, this.endMonth, this.endDay);
        }
        // With no recorded end, the last day is periodLength - 1 days after the start.
        return CycleCalendar.makeCalendar(this.year, this.month, this.day, this.periodLength);
    }
    
    public void clearOvulation() {
        this.ovulationDay = 0;
        this.ovulationMonth = 0;
        this.ovulationYear = 0;
    }
    
    public void clearEnd() {
        this.endYear = 0;
        this.endMonth = 0;
        this.endDay = 0;
    }
    
    public Calendar startDate() {
        return new GregorianCalendar(this.year, this.month, this.day);
    }
    
    // Projects the cycle back so that it starts on or before the last day of the previous year
    public PeriodMasterData weekStartOfYear(int year) {
        final PeriodMasterData pmd = new PeriodMasterData();
        
        Calendar start = this.startDate();
        // dod is the day difference between the given 1 January and the start, taken modulo
        // cycleLength.
        int dod = CalendarUtils.daysBetween(new GregorianCalendar(year, 0, 1), start) % cycleLength;
        
        Calendar wst = new GregorianCalendar(year-1, 11, 31);
        // Adding 1 - dod days to 31 December places the projected start dod days before 1 January.
        // With dod 12 that is 20 December; with dod 0 it is 1 January itself.
        wst.add(Calendar.DAY_OF_MONTH, -dod+1);
        pmd.year = wst.get(Calendar.YEAR);
        pmd.month = wst.get(Calendar.MONTH);
        pmd.day = wst.get(Calendar.DAY_OF_MONTH);
        
        pmd.periodLength = this.periodLength;
        pmd.cycleLength = this.cycleLength;
        pmd.lutealLength = this.lutealLength;
        pmd.fertileDaysPre = this.fertileDaysPre;
        pmd.fertileDaysPost = this.fertileDaysPost;
        // As in nextCycle, the carried fields are copied and the end date, ovulation date and
        // firstDayOfWeek stay unset.
        pmd.setupFinished = true;
        pmd.numberOfCycles = this.numberOfCycles;
        pmd.autoCalculation = this.autoCalculation;
        pmd.calcLutealLength = this.calcLutealLength;
        pmd.calcCycleLength = this.calcCycleLength;
        pmd.calcPeriodLength = this.calcPeriodLength;
        pmd.clearEnd();
        pmd.clearOvulation();
        return pmd;
    }
    
}
