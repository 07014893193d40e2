/*
 * Holds the settings and dates of one menstrual cycle and derives its key dates from them. The
 * start date and the cycle, period and luteal lengths drive predicted dates through CycleUtils; a
 * logged period end or ovulation date, when set, replaces the prediction. A single shared instance
 * is loaded lazily through MasterDataManager. copy and cycleForYear build derived cycles that keep
 * the lengths but start on another date and drop any logged dates. Months are zero-based, as
 * Calendar expects.
 */
package app.period;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CycleInfo
{
    // Дата начала
    public int startDay = 0;
    public int startMonth = 0;
    public int startYear = 0;

    // Длина менструального цикла
    public int cycleLength = 0;

    // Настройки длительности цикла
    public int cycleLengthSetting = 0;

    public int extraValue = 0;

    // Длина стадии лютеиновой фазы цикла
    public int lutealLength = 0;

    // Длина лютеиновой фазы, регулируемая через настройки
    public int lutealLengthSetting = 0;

    public int ovulationOffset = 0;

    // Начало и конец фертильных дней в днях до и после овуляции
    public int fertileEndOffset = 0;
    public int fertileStartOffset = 0;

    // Длина периода устанавливается через настройки
    public int periodLengthSetting = 0;

    // Длина менструации в днях
    public int periodLength = 0;

    // Флаг установлен у циклов, рассчитанных из другого цикла
    public boolean isDerived = false;

    // Если установлено значение true, то в расчёт берутся пользовательские периоды менструации и цикла
    public boolean useCustomLengths = false;

    // Год протоколируемого периода менструации
    public int loggedPeriodYear = 0;

    // Месяц протоколируемого периода менструации
    public int loggedPeriodMonth = 0;

    // День протоколируемого периода менструации
    public int loggedPeriodDay = 0;

    // Год протоколируемой овуляции
    public int loggedOvulationYear = 0;

    // Месяц протоколируемой овуляции
    public int loggedOvulationMonth = 0;

    // День протоколируемой овуляции
    public int loggedOvulationDay = 0;

    /**
     * Filled on the first getInstance call; every later call returns this same object without
     * loading again.
     */
    private static CycleInfo instance;

    protected CycleInfo()
    {

    }

    public static CycleInfo getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = MasterDataManager.load(ctx);
        }
        return instance;
    }

    public int daysSinceStart()
    {
        Calendar today = Calendar.getInstance();
        Calendar periodStart = getStartDate();
        return CalendarUtils.daysBetween(today, periodStart);
    }

    // Число дней до овуляции
    public int daysToOvulation()
    {
        Calendar today = Calendar.getInstance();
        Calendar ovulation = getOvulationDate();
        return CalendarUtils.daysBetween(ovulation, today);
    }

    // Возвращает число дней до следующего периода
    public int daysToNextPeriod()
    {
        Calendar today = Calendar.getInstance();
        Calendar next = getNextPeriodStart();
        return CalendarUtils.daysBetween(next, today);
    }

    public Calendar getStartDate()
    {
        return new GregorianCalendar(startYear, startMonth, startDay);
    }

    /**
     * With a logged ovulation, the luteal length is measured from that date to the next predicted
     * start. Otherwise the stored lutealLength is returned.
     */
    public int getLutealLength()
    {
        if (isOvulationLogged())
        {
            Calendar ovulation = getOvulationDate();
            return CalendarUtils.daysBetween(getNextPeriodStart(),ovulation);
        } else {
            return lutealLength;
        }
    }

    public Calendar getPeriodEnd()
    {
        if (isPeriodLogged())
        {
            return new GregorianCalendar(loggedPeriodYear, loggedPeriodMonth, loggedPeriodDay);
        } else {
            // Without a logged end, the period spans periodLength days inclusive: a length of 5
            // ends 4 days after the start.
            return CycleUtils.periodEndDate(startYear, startMonth, startDay, periodLength);
        }
    }

    public Calendar getOvulationDate()
    {
        if (isOvulationLogged())
        {
            return new GregorianCalendar(loggedOvulationYear, loggedOvulationMonth, loggedOvulationDay);
        } else {
            // Predicted ovulation falls cycleLength minus lutealLength days after the start;
            // lengths of 28 and 14 put it 14 days in.
            return CycleUtils.ovulationDate(startYear, startMonth, startDay, cycleLength, lutealLength);
        }
    }

    /**
     * Builds the following cycle. It starts on this cycle's predicted next period, keeps every
     * length setting and offset, is marked derived and has no logged dates. extraValue is not
     * carried over.
     */
    public CycleInfo copy()
    {
        CycleInfo other = new CycleInfo();
        Calendar cal = getNextPeriodStart();
        other.startYear = cal.get(Calendar.YEAR);
        other.startMonth = cal.get(Calendar.MONTH);
        other.startDay = cal.get(Calendar.DATE);
        other.periodLength = periodLength;
        other.cycleLength = cycleLength;
        other.lutealLength = lutealLength;
        other.fertileStartOffset = fertileStartOffset;
        other.fertileEndOffset = fertileEndOffset;
        other.isDerived = true;
        other.ovulationOffset = ovulationOffset;
        other.useCustomLengths = useCustomLengths;
        other.lutealLengthSetting = lutealLengthSetting;
        other.cycleLengthSetting = cycleLengthSetting;
        other.periodLengthSetting = periodLengthSetting;
        other.clearPeriodLog();
        other.clearOvulationLog();
        return other;
    }

    /**
     * Places a derived cycle near the start of the given year so that it stays in step with this
     * cycle's start. The day difference is reduced modulo cycleLength, so a cycleLength of 0 makes
     * the % throw ArithmeticException.
     */
    public CycleInfo cycleForYear(int aYear)
    {
        CycleInfo other = new CycleInfo();
        Calendar realStart = getStartDate();
        // January 1 of the requested year
        Calendar yearstart = new GregorianCalendar(aYear, 0, 1);
        // Days between the requested year start and the real start
        int daysDiff = CalendarUtils.daysBetween(yearstart, realStart);
        // Offset within the cycle
        daysDiff = daysDiff % cycleLength;
        // Step back from December 31 of the previous year by the offset
        Calendar busyYearEnd = new GregorianCalendar(aYear - 1, 11, 31);
        // An offset of 5 puts the start 4 days before the previous year's last day. Java's % keeps
        // a negative difference negative, and in that case the start moves forward past that day
        // instead.
        busyYearEnd.add(Calendar.DATE, -daysDiff + 1);
        other.startYear = busyYearEnd.get(Calendar.YEAR);
        other.startMonth = busyYearEnd.get(Calendar.MONTH);
        other.startDay = busyYearEnd.get(Calendar.DATE);
        other.periodLength = periodLength;
        other.cycleLength = cycleLength;
        other.lutealLength = lutealLength;
        other.fertileStartOffset = fertileStartOffset;
        other.fertileEndOffset = fertileEndOffset;
        other.isDerived = true;
        other.ovulationOffset = ovulationOffset;
        other.useCustomLengths = useCustomLengths;
        other.lutealLengthSetting = lutealLengthSetting;
        other.cycleLengthSetting = cycleLengthSetting;
        other.periodLengthSetting = periodLengthSetting;
        other.clearPeriodLog();
        other.clearOvulationLog();
        return other;
    }

    public Calendar getNextPeriodStart()
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day after set, unlike the midnight
        // calendars built with GregorianCalendar elsewhere here. The result is the start plus
        // cycleLength days.
        calendar.set(startYear, startMonth, startDay);
        calendar.add(Calendar.DATE, cycleLength);
        return calendar;
    }

    public Calendar getFertileEnd()
    {
        Calendar fertileEnd = getOvulationDate();
        // The fertile window ends fertileEndOffset days after ovulation and, in getFertileStart,
        // starts fertileStartOffset days before it. Adding to the returned calendar changes no
        // field of this object.
        fertileEnd.add(Calendar.DATE, fertileEndOffset);
        return fertileEnd;
    }

    public Calendar getFertileStart()
    {
        Calendar fertileStart = getOvulationDate();
        fertileStart.add(Calendar.DATE, -fertileStartOffset);
        return fertileStart;
    }

    public int getPeriodDays()
    {
        // If the period end date is logged, count days up to it
        if (isPeriodLogged())
        {
            Calendar today = getStartDate();
            Calendar periodStart = new GregorianCalendar(loggedPeriodYear, loggedPeriodMonth, loggedPeriodDay);
            // The count is inclusive, so the +1 includes both the start day and the logged end
            // day.
            return CalendarUtils.daysBetween(periodStart, today) + 1;
        } else {
            return periodLength;
        }
    }

    public boolean isOvulationLogged()
    {
        // Month may be 0 because months are zero-based, so the year and day decide. The cleared
        // state, all zeros, reads as not logged.
        return loggedOvulationYear > 0 && loggedOvulationMonth >= 0 && loggedOvulationDay > 0;
    }

    public boolean isPeriodLogged()
    {
        return loggedPeriodYear > 0 && loggedPeriodMonth >= 0 && loggedPeriodDay > 0;
    }

    /**
     * Keeps settings within 1–10 days for the period, 10–55 for the cycle and 5–28 for the luteal
     * phase; a cycle setting of 60 becomes 55. Only with useCustomLengths are the clamped settings
     * copied into the lengths the predictions use.
     */
    public void clampSettings()
    {
        if (periodLengthSetting < 1) {
            periodLengthSetting = 1;
        }
        if (periodLengthSetting > 10) {
            periodLengthSetting = 10;
        }

        if (cycleLengthSetting < 10) {
            cycleLengthSetting = 10;
        }
        if (cycleLengthSetting > 55) {
            cycleLengthSetting = 55;
        }

        if (lutealLengthSetting < 5) {
            lutealLengthSetting = 5;
        }
        if (lutealLengthSetting > 28) {
            lutealLengthSetting = 28;
        }

        if (useCustomLengths) {
            periodLength = periodLengthSetting;
            cycleLength = cycleLengthSetting;
            lutealLength = lutealLengthSetting;
        }
    }

    public void clearOvulationLog()
    {
        // Zeroing all three parts makes isOvulationLogged false, so the predicted ovulation date
        // is used again.
        loggedOvulationDay = 0;
        loggedOvulationMonth = 0;
        loggedOvulationYear = 0;
    }

    public void clearPeriodLog()
    {
        loggedPeriodDay = 0;
        loggedPeriodMonth = 0;
        loggedPeriodYear = 0;
    }
}
