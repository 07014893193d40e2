/*
 * Loads cycle data off the main thread for an Android loader and caches the result for ten
 * minutes. loadInBackground first runs buildCycleData, which reads period rows from PeriodDatabase
 * and the CycleInfo prediction into date-keyed indexes. It then runs loadDayRecords, which reads
 * the daily rows. Both record the date of their first row in fields that loadInBackground compares
 * afterwards, so both must run before that comparison. onStartLoading, onStopLoading, onReset and
 * deliverResult keep the cached result in step with the loader lifecycle.
 */
package period;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import androidx.loader.content.AsyncTaskLoader;
import app.period.CalendarUtils;
import app.period.CycleData;
import app.period.CycleInfo;
import app.period.PeriodDatabase;

public class CycleLoader extends AsyncTaskLoader<CycleData>  {
    /**
     * Set on every onStartLoading call rather than when a load finishes, and reset to 0 in
     * onReset. The ten-minute staleness check measures from it.
     */
    private long lastLoadTime;
    /**
     * Last result passed to deliverResult. onStartLoading hands it out again at once before
     * deciding whether to reload.
     */
    private CycleData cachedResult;
    /**
     * Date of the first daily-record row, or today when there are none. Written by loadDayRecords
     * and read in loadInBackground.
     */
    private Calendar dailyStartDate;
    /**
     * Start date of the first period row, or CycleInfo's start date when there are no rows.
     * Written by buildCycleData.
     */
    private Calendar periodStartDate;
    private CycleInfo cycleInfo;
    /**
     * 600000 ms is ten minutes.
     */
    private static final long MAX_CACHED_INTERVAL = 600000; // ms

    public CycleLoader(Context context) {
        super(context);
        // CycleInfo is fetched once here and then read on the background thread by buildCycleData
        // and fillCycleDays.
        initCycleInfo();
    }

    // Cancels any running load and drops the cached result
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // With the cache cleared, the next onStartLoading always calls forceLoad.
        cachedResult = null;
        lastLoadTime = 0;
    }

    // Delivers the cached result and reloads when it is missing or stale
    @Override
    protected void onStartLoading() {
        if (cachedResult != null) {
            super.deliverResult(cachedResult);
        }
        
        // Reloads when nothing is cached or the last start was ten minutes ago or more. Example: a
        // start at minute 0 loads, and a restart at minute 4 only redelivers. A restart at minute
        // 13 also only redelivers, because lastLoadTime moved to minute 4 and only 9 minutes have
        // passed.
        if (cachedResult == null
        		|| System.currentTimeMillis() - lastLoadTime >= MAX_CACHED_INTERVAL) {
            forceLoad();
        }
        
        lastLoadTime = System.currentTimeMillis();
    }

    // Cancels the running load
    @Override
    protected void onStopLoading() {
        cancelLoad();    
    }

    @Override
    public void deliverResult(CycleData result) {
        cachedResult = result;
        // Call super last because super can try to 'take over' and
        // null out our result reference if this is a reset.        
        super.deliverResult(result);
    }

    @Override
    public CycleData loadInBackground() {
		Log.d("CycleStreamLoader", "loadInBackground() entered");
        // buildCycleData and loadDayRecords must both run before the comparison below, because
        // they set periodStartDate and dailyStartDate.
        CycleData cycleData = buildCycleData();
        SparseArray<DayRecord> dayRecords = loadDayRecords();
        cycleData.setEntries(dayRecords);
        Calendar today = Calendar.getInstance();
        // Today becomes the start date, and the earlier of the two first-row dates becomes the end
        // date.
        cycleData.setStartDate(today);
        
        Calendar startDate = periodStartDate;
        // before() is strict, so when the two dates are equal periodStartDate is kept.
        if (dailyStartDate.before(startDate)) {
        	startDate = dailyStartDate;
        }
        cycleData.setEndDate(startDate);
        
        // Adds one to CalendarUtils.daysBetween, so a result of 0 gives cycle day 1 and a result
        // of 20 gives day 21.
        int dayOfCycle = CalendarUtils.daysBetween(today, cycleData.getEndDate()) + 1;
		cycleData.setCycleDay(dayOfCycle);
        
        return cycleData;
    }

    /**
     * Builds indexes keyed by PeriodDatabase.toDateKey. dayIndex maps each date inside a period
     * to its 1-based day within that period, and periodDays marks each ovulation date.
     * cycleDayIndex maps each date in a fertile window to its 1-based position. The predicted
     * period from CycleInfo is appended after the stored ones.
     */
    private CycleData buildCycleData() {
        try {
            ArrayList<PeriodRecord> periodRecords = new ArrayList<>();
            SparseIntArray dayIndex = new SparseIntArray();
            SparseBooleanArray periodDays = new SparseBooleanArray();
            SparseIntArray cycleDayIndex = new SparseIntArray();
            
            PeriodDatabase db = new PeriodDatabase(getContext());
            Cursor cursor = db.getPeriodCursor(true);

            // A null cursor or zero rows skips straight to the predicted period, and
            // periodStartDate then comes from CycleInfo.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column. Any exception thrown while
                // reading falls to the catch below, which returns an empty CycleData.
                int idIndex = cursor.getColumnIndex("_id");
                int startYearIndex = cursor.getColumnIndex("start_year");
                int startMonthIndex = cursor.getColumnIndex("start_month");
                int startDayIndex = cursor.getColumnIndex("start_day");
                int endYearIndex = cursor.getColumnIndex("end_year");
                int endMonthIndex = cursor.getColumnIndex("end_month");
                int endDayIndex = cursor.getColumnIndex("end_day");
                int ovulationYearIndex = cursor.getColumnIndex("ovulation_year");
                int ovulationMonthIndex = cursor.getColumnIndex("ovulation_month");
                int ovulationDayIndex = cursor.getColumnIndex("ovulation_day");
                int periodLengthIndex = cursor.getColumnIndex("period_length");
                int cycleLengthIndex = cursor.getColumnIndex("cycle_length");
                int lutealLengthIndex = cursor.getColumnIndex("luteal_length");
                int noteIndex = cursor.getColumnIndex("note");
                int moodIndex = cursor.getColumnIndex("mood");
                int pmsIndex = cursor.getColumnIndex("pms");
                int headacheIndex = cursor.getColumnIndex("headache");
                int symptomsIndex = cursor.getColumnIndex("symptoms");

                // GregorianCalendar takes a 0-based month, and later keys are built from
                // Calendar.MONTH, so stored month values are treated as 0-based throughout.
                periodStartDate = new GregorianCalendar(cursor.getInt(startYearIndex),
                        cursor.getInt(startMonthIndex), cursor.getInt(startDayIndex));

                do {
                    PeriodRecord period = new PeriodRecord(cursor.getInt(idIndex),
                            cursor.getInt(startYearIndex), cursor.getInt(startMonthIndex), cursor.getInt(startDayIndex),
                            cursor.getInt(endYearIndex), cursor.getInt(endMonthIndex), cursor.getInt(endDayIndex),
                            cursor.getInt(ovulationYearIndex), cursor.getInt(ovulationMonthIndex), cursor.getInt(ovulationDayIndex),
                            cursor.getInt(periodLengthIndex), cursor.getInt(cycleLengthIndex), cursor.getInt(lutealLengthIndex),
                            cursor.getString(noteIndex), cursor.getInt(moodIndex),
                            cursor.getInt(pmsIndex), cursor.getInt(headacheIndex), cursor.getInt(symptomsIndex));

                    periodRecords.add(period);

                    // Walks from start to end inclusive, numbering days from 1. Example: a period
                    // from the 3rd to the 7th stores the keys for the 3rd to the 7th with values 1
                    // to 5. An end date before the start stores nothing.
                    int dayCount = 0;
                    Calendar start = new GregorianCalendar(period.startYear, period.startMonth, period.startDay);
                    Calendar end = new GregorianCalendar(period.endYear, period.endMonth, period.endDay);
                    while (end.after(start) || CalendarUtils.isSameDay(end, start)) {
                        dayCount ++;
                        int numkey = PeriodDatabase.toDateKey(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                        // When periods overlap, the later row's numbering replaces the earlier one
                        // on shared dates.
                        dayIndex.put(numkey, dayCount);
                        start.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    int numkey = PeriodDatabase.toDateKey(period.ovulationYear, period.ovulationMonth, period.ovulationDay);
                    periodDays.put(numkey, true);

                    // Adds this period's fertile window around its ovulation date.
                    fillCycleDays(cycleDayIndex, period.ovulationYear, period.ovulationMonth, period.ovulationDay);
                } while (cursor.moveToNext());
            }

            CycleInfo c = cycleInfo;

            Calendar start = c.getStartDate();
            Calendar end = c.getPeriodEnd();

            // Still null here only when no period rows were read.
            if (periodStartDate == null) {
                periodStartDate = c.getStartDate();
            }
            PeriodRecord predicted = new PeriodRecord(c);
            // The predicted period is the last record in the list.
            periodRecords.add(predicted);

            int dayCount = 0;
            // Same inclusive walk as above. Because it runs after the stored periods, the
            // predicted numbering replaces stored numbering on any shared date.
            while (end.after(start) || CalendarUtils.isSameDay(end, start)) {
                dayCount ++;
                int numkey = PeriodDatabase.toDateKey(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                dayIndex.put(numkey, dayCount);
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            
            int year;
            int month;
            int day;
            Calendar date = c.getOvulationDate();
            year = date.get(Calendar.YEAR);
            month = date.get(Calendar.MONTH);
            day = date.get(Calendar.DAY_OF_MONTH);
            int numkey = PeriodDatabase.toDateKey(year, month, day);
            periodDays.put(numkey, true);
            // The predicted ovulation date gets the same marking and fertile window as the stored
            // ones.
            fillCycleDays(cycleDayIndex, year, month, day);

            // Build the CycleData object and return it        
            return new CycleData(periodRecords, dayIndex, periodDays, cycleDayIndex, true);
        } catch (Exception e) {
            Log.e("CycleStreamLoader", "There was a problem loading data.", e);
        }

        // Loading failed, return an empty object
        return new CycleData();
    }

    private void initCycleInfo() {
        Context context = getContext();
        cycleInfo = CycleInfo.getInstance(context);
    }
    
    /**
     * Numbers each day from fertileStartOffset days before the ovulation date to fertileEndOffset
     * days after it, inclusive, starting at 1. Example: offsets 5 and 1 with ovulation on the 14th
     * store the 9th to the 15th as 1 to 7. Existing keys are overwritten, so overlapping windows
     * take the later numbering.
     */
    private void fillCycleDays(SparseIntArray cycleDayIndex, int year, int month, int day) {
		Calendar c = new GregorianCalendar(year, month, day);
    	c.add(Calendar.DAY_OF_MONTH, -cycleInfo.fertileStartOffset);
    	Calendar end = new GregorianCalendar(year, month, day);
        end.add(Calendar.DAY_OF_MONTH, cycleInfo.fertileEndOffset);
        
        int count = 0;
        // A do-while, so the first day is stored even if the end falls before the start.
        do {
        	count ++;
            int numkey = PeriodDatabase.toDateKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            cycleDayIndex.put(numkey, count);
    		c.add(Calendar.DAY_OF_MONTH, 1);
        } while (end.after(c) || CalendarUtils.isSameDay(c, end));
    }
    
	/**
	 * Returns null both when there are no rows and when reading fails, so loadInBackground passes
	 * null on in those cases.
	 */
	private SparseArray<DayRecord> loadDayRecords() {
		SparseArray<DayRecord> dayRecords = null;
    	
    	try {
    		PeriodDatabase db = new PeriodDatabase(getContext());
    		Cursor cursor = db.getAllDayRecords();
        	if (cursor != null && cursor.moveToFirst()) {
				int yearIndex = cursor.getColumnIndex("year");
				int monthIndex = cursor.getColumnIndex("month");
				int dayIndex = cursor.getColumnIndex("day");
				int noteIndex = cursor.getColumnIndex("note");
				int intercourseIndex = cursor.getColumnIndex("intercourse");
				int temperatureIndex = cursor.getColumnIndex("temperature");
				int weightIndex = cursor.getColumnIndex("weight");
				int moodIndex = cursor.getColumnIndex("mood");
				int pmsIndex =  cursor.getColumnIndex("pms");
				int symptomsIndex =  cursor.getColumnIndex("symptoms");
				int headacheIndex =  cursor.getColumnIndex("headache");

				// Taken from the first row only, so it is the earliest date only if
				// getAllDayRecords returns rows in that order.
				dailyStartDate = new GregorianCalendar(cursor.getInt(yearIndex),
    	                cursor.getInt(monthIndex),
    	                cursor.getInt(dayIndex));
            	
    	        dayRecords = new SparseArray<>();
    	        do {
    	            DayRecord day = new DayRecord(
    	                    cursor.getInt(yearIndex),
    	                    cursor.getInt(monthIndex),
    	                    cursor.getInt(dayIndex),
    	                    cursor.getString(noteIndex),
    	                    cursor.getInt(intercourseIndex),
    	                    cursor.getDouble(temperatureIndex),
    	                    cursor.getDouble(weightIndex),
    	                    cursor.getLong(moodIndex),
    	                    cursor.getInt(pmsIndex),
    	                    cursor.getLong(symptomsIndex),
    	                    cursor.getInt(headacheIndex));
    	
    	                int numkey = PeriodDatabase.toDateKey(day.year, day.month,
    	                        day.day);
    	                // SparseArray.append is fastest with ascending keys but still places
    	                // out-of-order keys correctly. A later row with the same date key replaces
    	                // the earlier one.
    	                dayRecords.append(numkey, day);

    	                // Move to the next DB row
    	            }
    	            while (cursor.moveToNext());
    	        } else {
					// Falls back to today so that, with an empty table, the comparison in
					// loadInBackground still has a daily date.
					dailyStartDate = Calendar.getInstance();
					dayRecords = null;
				}
    		} catch (Exception e) {
    			Log.e("CycleStreamLoader", "Load daily records failed", e);
    		}
    		
    		return dayRecords;
    	}
 }
