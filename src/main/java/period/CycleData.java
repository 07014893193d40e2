/*
 * Carries the result of one cycle load: stored and predicted period records, three indexes keyed
 * by date key, the daily records, and the start date and cycle day that the loader sets
 * afterwards. The no-argument constructor gives an empty instance with hasData false and null
 * indexes, which stands for a failed load. Callers must therefore null-check what the getters
 * return.
 */
package period;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;

public class CycleData {

	private ArrayList<PeriodRecord> periodRecords;
	private boolean hasData;
	/**
	 * Maps a date key to its 1-based day within a period, as filled by CycleLoader.
	 */
	private SparseIntArray dayIndex;
	/**
	 * CycleLoader sets this to true for each ovulation date key.
	 */
	private SparseBooleanArray periodDays;
	private SparseArray<DayRecord> dayRecords;
	/**
	 * Maps a date key to its 1-based position inside a fertile window.
	 */
	private SparseIntArray cycleDayIndex;

	private Calendar startDate;
	private Calendar today;
	private int currentCycleDay;

	/**
	 * Also leaves dayRecords, startDate and today null and currentCycleDay 0.
	 */
	public CycleData() {
		// Initialize as empty
		hasData = false;
		periodRecords = null;
		dayIndex = null;
		periodDays = null;
		cycleDayIndex = null;    	
	}

	public SparseArray<DayRecord> getDayRecords() {
		return dayRecords;
	}

	public void setDayRecords(SparseArray<DayRecord> dayRecords) {
		this.dayRecords = dayRecords;
	}

	public SparseIntArray getCycleDayIndex() {
		return cycleDayIndex;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public int getCurrentCycleDay() {
		return currentCycleDay;
	}

	public void setCurrentCycleDay(int currentCycleDay) {
		this.currentCycleDay = currentCycleDay;
	}

	public SparseBooleanArray getPeriodDays() {
		return periodDays;
	}

	public SparseIntArray getDayIndex() {
		return dayIndex;
	}

	public void setToday(Calendar today) {
		this.today = today;
	}

	/**
	 * Keeps the given arrays by reference, so later changes the caller makes show through the
	 * getters.
	 */
	public CycleData(ArrayList<PeriodRecord> periodRecords, SparseIntArray dayIndex, SparseBooleanArray periodDays, SparseIntArray cycleDayIndex, boolean hasData) {
		this.periodRecords = periodRecords;
		this.hasData = hasData;
		this.dayIndex = dayIndex;
		this.periodDays = periodDays;
		this.cycleDayIndex = cycleDayIndex;
	}
}
