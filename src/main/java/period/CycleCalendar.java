/*
 * Turns a cycle's start date and lengths into calendar dates and assigns a cycle phase to a day of
 * the cycle counted from 0. The date helpers pass an offset to CalendarUtils.dateWithOffset, and
 * phaseForDay reads its thresholds from a PeriodMasterData.
 */
package period;

import java.util.Calendar;

public class CycleCalendar
{
    /**
     * The offset is periodLength - 1, so the start day counts as the first period day; a 4-day
     * period passes 3.
     */
    public static Calendar makeCalendar(final int year, final int month, final int day, final int periodLength) {
        return CalendarUtils.dateWithOffset(year, month, day, periodLength - 1);
    }
    
    public static Calendar makeCalendarOffset(final int year, final int month, final int day, final int cycleLength, final int lutealLength) {
        return CalendarUtils.dateWithOffset(year, month, day, cycleLength - lutealLength);
    }
    
    /**
     * With a 4-day period, a 28-day cycle and a 14-day luteal phase: days 0 to 3 are PERIOD, 4 to
     * 13 FOLLICULAR_PHASE, 14 OVULATION and 15 onward LUTEAL_PHASE. A recorded end date changes
     * the first threshold through periodLengthDays.
     */
    public static CyclePhase phaseForDay(final PeriodMasterData periodMasterData, final int dayOfCycle) {
        if (dayOfCycle < periodMasterData.periodLengthDays()) {
            return CyclePhase.PERIOD;
        }
        final int cycleLength = periodMasterData.cycleLength;
        final int lutealLength = periodMasterData.lutealLength;
        if (dayOfCycle < cycleLength - lutealLength) {
            return CyclePhase.FOLLICULAR_PHASE;
        }
        if (dayOfCycle == cycleLength - lutealLength) {
            return CyclePhase.OVULATION;
        }
        return CyclePhase.LUTEAL_PHASE;
    }
}
