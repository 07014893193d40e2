package app.period;

import java.util.Calendar;

public abstract class CycleUtils {

	/**
	 * Get period's end-date
	 * @param periodLen - number of days the period's length
	 * @return Calendar object representing a period's end date
	 */
	public static Calendar periodEndDate(int year, int month, int date, int periodLen) {
		return CalendarUtils.addDays(year, month, date, periodLen - 1);

	}

	// Phase of the cycle for a day counted from the period start
	public static CyclePhase getPhase(CycleInfo cycleInfo,
									  int daysFromStart) {
		int periodLength = cycleInfo.getPeriodDays();
		int cycleLength = cycleInfo.cycleLength;
		int lutealLength = cycleInfo.lutealLength;
		if(daysFromStart < periodLength )
		{
			return CyclePhase.PERIOD;

		} else if(daysFromStart < cycleLength - lutealLength) {

			return CyclePhase.FOLLICULAR_PHASE;

		} else if(daysFromStart == cycleLength - lutealLength) {

			return CyclePhase.OVULATION;

		} else {
			return CyclePhase.LUTEAL_PHASE;
		}
	}
	
	public static Calendar ovulationDate(int periodStartYear,
			int periodStartMonth, int periodStartDay, int cycleLength, int lutealLength){
		return CalendarUtils.addDays(periodStartYear, periodStartMonth, periodStartDay, cycleLength - lutealLength);
	}
}
