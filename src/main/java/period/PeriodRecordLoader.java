/*
 * Builds calendar data for one year, and optionally one month, in the background. loadRecords
 * merges stored periods from PeriodDatabase with cycles predicted from PeriodMasterData into one
 * PeriodData, holding per-month day lists for period, ovulation and fertile days. loadDailyRecords
 * then adds per-day entries for the chosen month. The lifecycle methods cache the last delivered
 * PeriodData, hand it back on restart, and reload when it is missing or ten minutes old. Month
 * keys in the sparse arrays are java.util.Calendar months, counting from 0.
 */
package period;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import loader.BaseLoader;

public class PeriodRecordLoader extends BaseLoader<PeriodData>
{

    /**
     * Last result passed to deliverResult; null before the first delivery and after onReset.
     */
    private PeriodData cachedResult;
    /**
     * Year being collected; every day list holds only days that fall in this year.
     */
    private int year;
    /**
     * Month whose per-day records are loaded; -1 skips that step.
     */
    private int month;
    /**
     * Time the last reload started, used for the ten-minute freshness check; 0 after reset.
     */
    private long lastLoadTime;
    /**
     * Supplies the fertile-window sizes and the starting cycle for predictions.
     */
    private PeriodMasterData cycleSettings;

    public PeriodRecordLoader(Context context, int _year, int _month)
    {
        super(context);
        init(_year, _month);
    }

    private void init(int year, int month)
    {
        this.year = year;
        this.month = month;
        // Settings are fetched once here and reused by every load of this instance.
        cycleSettings = PeriodMasterData.get(getContext());

    }

    /**
     * With a stale cache the caller first receives the old data, then the fresh result when
     * loading finishes.
     */
    @Override
    protected void onStartLoading()
    {
        // If we have older data, deliver it immediately
        if (cachedResult != null)
        {
            // deliverResult() finishes loading and returns the data to the Activity/Fragment
            super.deliverResult(cachedResult);
        }

        // Reload if nothing is cached or the cached data is older than ten minutes
        if (cachedResult == null || System.currentTimeMillis() - lastLoadTime >= 10 * 60 * 1000)
        {
            forceLoad();
            // This is reset only when a reload runs, so the age counts from the last reload.
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Cancels a load in progress but keeps the cached result.
        cancelLoad();
    }

    @Override
    protected void onReset()
    {

        super.onReset();

        // Make sure the loader is stopped
        onStopLoading();

        // Clearing the cache and the timestamp forces a full load on the next start.
        cachedResult = null;
        lastLoadTime = 0;
    }


    /**
     * Adds each day from fertileDaysPre days before the ovulation date through fertileDaysPost
     * days after it, inclusive, under its Calendar month, skipping days outside the loader's year.
     * Example: ovulation on 14 March (month 2) with pre 5 and post 1 adds days 9 to 15 under key
     * 2. Ovulation on 2 January with pre 5 skips the December days and adds from 1 January on.
     */
    private void addDaysToMap(SparseArray<ArrayList<Integer>> targetDays, int ovulationYear,
                              int ovulationMonth, int ovulationDay) {
        Calendar calDayStart = new GregorianCalendar(ovulationYear, ovulationMonth, ovulationDay);
        calDayStart.add(Calendar.DAY_OF_MONTH, 0 - cycleSettings.fertileDaysPre);

        Calendar calDayEnd = new GregorianCalendar(ovulationYear, ovulationMonth, ovulationDay);
        calDayEnd.add(Calendar.DAY_OF_MONTH, cycleSettings.fertileDaysPost);

        while (true) {
            if (calDayStart.get(Calendar.YEAR) == year) {
                int m = calDayStart.get(Calendar.MONTH);
                ArrayList<Integer> dayArr = targetDays.get(m);
                if (dayArr == null) {
                    dayArr = new ArrayList<>();
                    targetDays.put(m, dayArr);
                }
                dayArr.add(calDayStart.get(Calendar.DAY_OF_MONTH));
            }
            calDayStart.add(Calendar.DAY_OF_MONTH, 1);
            // after() is strict, so the isSameDay check keeps the end day itself in the window.
            if (calDayEnd.after(calDayStart) || CalendarUtils.isSameDay(calDayStart, calDayEnd)) {
            } else {
                break;
            }
        }
    }


    /**
     * Runs on a worker thread. Per-day records are attached only when a month was given and the
     * loaded data reports itself valid; the start date is then set to the current time.
     */
    @Override
    public PeriodData loadInBackground()
    {

        Log.d("PeriodRecordLoader", "loadInBackground() entered");

        PeriodData data = loadRecords();

        if (month != -1 && data.isValid()) {

            data.setDayRecords(loadDailyRecords());
        }

        data.setStartDate(Calendar.getInstance());

        return data;
    }

    /**
     * Every delivered result, including one from a reload, becomes the cache handed back on the
     * next start.
     */
    @Override
    public void deliverResult(PeriodData data)
    {
        cachedResult = data;
        super.deliverResult(data);
    }

    /**
     * Returns the records for year and month keyed by day of month. It returns null when the
     * cursor is null or empty or reading fails, and that null is passed on to setDayRecords.
     */
    private SparseArray<DayRecord> loadDailyRecords() {

        SparseArray<DayRecord> result = null;
        Cursor monthDataCursor = null;

        try {

            PeriodDatabase periodDatabase = new PeriodDatabase(getContext());
            monthDataCursor = periodDatabase.getDayCursor(year, month);

            if (monthDataCursor != null) {
                if (monthDataCursor.moveToFirst()) {

                    // Column indexes are looked up by name once, before iterating the rows.
                    int yearColumn = monthDataCursor.getColumnIndex("year");
                    int monthColumn = monthDataCursor.getColumnIndex("month");
                    int dayColumn = monthDataCursor.getColumnIndex("day");
                    int noteColumn = monthDataCursor.getColumnIndex("note");
                    int intercourseColumn = monthDataCursor.getColumnIndex("intercourse");
                    int tempColumn = monthDataCursor.getColumnIndex("temperature");
                    int weightColumn = monthDataCursor.getColumnIndex("weight");
                    int moodColumn = monthDataCursor.getColumnIndex("mood");
                    int pmsColumn = monthDataCursor.getColumnIndex("pms");
                    int symptomColumn = monthDataCursor.getColumnIndex("symptoms");
                    int headacheColumn = monthDataCursor.getColumnIndex("headache");


                    result = new SparseArray<>();
                    DayRecord dayRecord;

                    do {
                        dayRecord = new DayRecord(
                                monthDataCursor.getInt(yearColumn),
                                monthDataCursor.getInt(monthColumn),
                                monthDataCursor.getInt(dayColumn),
                                monthDataCursor.getString(noteColumn),
                                monthDataCursor.getInt(intercourseColumn),
                                monthDataCursor.getDouble(tempColumn),
                                monthDataCursor.getDouble(weightColumn),
                                monthDataCursor.getLong(moodColumn),
                                monthDataCursor.getInt(pmsColumn),
                                monthDataCursor.getLong(symptomColumn),
                                monthDataCursor.getInt(headacheColumn)
                        );
                        // append is SparseArray's fast path for ascending keys and falls back to
                        // put otherwise, so a second row for the same day replaces the first.
                        result.append(dayRecord.day, dayRecord);
                    } while (monthDataCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Log.e("PeriodRecordLoader", "Load daily records failed", ex);
        } finally {
            if (monthDataCursor != null) {
                monthDataCursor.close();
            }
        }
        return result;
    }

    /**
     * Works in two stages: stored periods are read for years up to the current one, then predicted
     * cycles are appended. With current year Y, a loader year of Y or Y-1 uses both stages, Y+1
     * uses only predictions, and Y-2 uses only stored data. A default PeriodData is returned when
     * nothing was built or an exception occurred.
     */
    private PeriodData loadRecords() {

        PeriodData result = null;
        Cursor cursor = null;

        try {

            Log.d("PeriodRecordLoader", "Executing request for year: " + year);

            int currentYear = CalendarUtils.getCurrentYear();

            if (year <= currentYear) {

                PeriodDatabase periodDatabase = new PeriodDatabase(getContext());
                cursor = periodDatabase.getPeriodCursorForYear(year);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        int idColumn = cursor.getColumnIndex("_id");
                        int startYearColumn = cursor.getColumnIndex("start_year");
                        int startMonthColumn = cursor.getColumnIndex("start_month");
                        int startDayColumn = cursor.getColumnIndex("start_day");
                        int endYearColumn = cursor.getColumnIndex("end_year");
                        int endMonthColumn = cursor.getColumnIndex("end_month");
                        int endDayColumn = cursor.getColumnIndex("end_day");
                        int ovulationYearColumn = cursor.getColumnIndex("ovulation_year");
                        int ovulationMonthColumn = cursor.getColumnIndex("ovulation_month");
                        int ovulationDayColumn = cursor.getColumnIndex("ovulation_day");
                        int periodLengthColumn = cursor.getColumnIndex("period_length");
                        int cycleLengthColumn = cursor.getColumnIndex("cycle_length");
                        int lutealLengthColumn = cursor.getColumnIndex("luteal_length");
                        int noteColumn = cursor.getColumnIndex("note");
                        int moodColumn = cursor.getColumnIndex("mood");
                        int pmsColumn = cursor.getColumnIndex("pms");
                        int headacheColumn = cursor.getColumnIndex("headache");
                        int symptomsColumn = cursor.getColumnIndex("symptoms");

                        // The row count only presizes the records list.
                        int count = cursor.getCount();

                        ArrayList<PeriodRecord> records = new ArrayList<>(count);
                        SparseArray<ArrayList<Integer>> periodDays = new SparseArray<>();
                        SparseArray<ArrayList<Integer>> ovulationDays = new SparseArray<>();
                        SparseArray<ArrayList<Integer>> fertileDays = new SparseArray<>();
                        PeriodRecord rec;

                        do {

                            rec = new PeriodRecord(
                                    cursor.getInt(idColumn),
                                    cursor.getInt(startYearColumn), cursor.getInt(startMonthColumn), cursor.getInt(startDayColumn),
                                    cursor.getInt(endYearColumn), cursor.getInt(endMonthColumn), cursor.getInt(endDayColumn),
                                    cursor.getInt(ovulationYearColumn), cursor.getInt(ovulationMonthColumn), cursor.getInt(ovulationDayColumn),
                                    cursor.getInt(periodLengthColumn), cursor.getInt(cycleLengthColumn), cursor.getInt(lutealLengthColumn),
                                    cursor.getString(noteColumn), cursor.getInt(moodColumn), cursor.getInt(pmsColumn), cursor.getInt(headacheColumn),
                                    cursor.getInt(symptomsColumn));
                            records.add(rec);

                            // Period days are expanded one day at a time from start to end
                            // inclusive, keeping only days in the loaded year.
                            Calendar calDayStart = new GregorianCalendar(rec.startYear, rec.startMonth, rec.startDay);
                            Calendar calDayEnd = new GregorianCalendar(rec.endYear, rec.endMonth, rec.endDay);

                            // A period that began in the previous year is clipped to 1 January, so
                            // the loop skips the earlier days instead of walking through them.
                            if (calDayStart.get(Calendar.YEAR) < year && calDayEnd.get(Calendar.YEAR) == year) {
                                calDayStart = new GregorianCalendar(year, 0, 1);
                            }

                            while (true) {

                                // A period running past 31 December still walks to its end, but
                                // adds nothing for the next year.
                                if (calDayEnd.after(calDayStart) || CalendarUtils.isSameDay(calDayEnd, calDayStart)) {
                                    if (calDayStart.get(Calendar.YEAR) == year) {
                                        int m = calDayStart.get(Calendar.MONTH);
                                        ArrayList<Integer> dayArr = periodDays.get(m);
                                        if (dayArr == null) {
                                            dayArr = new ArrayList<>();
                                            periodDays.put(m, dayArr);
                                        }
                                        dayArr.add(calDayStart.get(Calendar.DAY_OF_MONTH));
                                    }
                                    calDayStart.add(Calendar.DAY_OF_MONTH, 1);
                                } else {
                                    break;
                                }
                            }

                            // The stored ovulation month is used directly as the key, so stored
                            // months must count from 0 like Calendar months.
                            if (rec.ovulationYear == year) {
                                int m = rec.ovulationMonth;
                                ArrayList<Integer> dayArr = ovulationDays.get(m);
                                if (dayArr == null) {
                                    dayArr = new ArrayList<>();
                                    ovulationDays.put(m, dayArr);
                                }
                                dayArr.add(rec.ovulationDay);
                            }

                            // The fertile window is added even when ovulation falls in another
                            // year, because part of the window can still land in this one.
                            addDaysToMap(fertileDays, rec.ovulationYear, rec.ovulationMonth, rec.ovulationDay);

                        } while (cursor.moveToNext());

                        // Built only when the cursor had at least one row; otherwise result stays
                        // null for the prediction stage.
                        result = new PeriodData(records, periodDays, ovulationDays, fertileDays, true);
                    }
                }
            }

            // Predictions reuse the lists from the stored stage when that stage produced data, so
            // both sources end up in one PeriodData.
            if (currentYear <= year || year == currentYear - 1) {
                ArrayList<PeriodRecord> records;
                SparseArray<ArrayList<Integer>> periodDays;
                SparseArray<ArrayList<Integer>> ovulationDays;
                SparseArray<ArrayList<Integer>> fertileDays;

                if (result == null) {
                    records = new ArrayList<>();
                    periodDays = new SparseArray<>();
                    ovulationDays = new SparseArray<>();
                    fertileDays = new SparseArray<>();
                    result = new PeriodData(records, periodDays, ovulationDays, fertileDays, true);
                } else {
                    periodDays = result.getPeriodDays();
                    ovulationDays = result.getOvulationDays();
                    fertileDays = result.getFertileDays();
                    records = result.getRecords();
                }

                PeriodMasterData cycle = cycleSettings;

                // For a future year, the walk starts from the cycle returned by
                // cycleSettings.weekStartOfYear(year) rather than from the current settings.
                if (currentYear < year) {
                    cycle = cycleSettings.weekStartOfYear(year);
                }

                // Walks cycles through nextCycle. It stops when nextCycle returns null, when a
                // cycle starts in neither the previous year nor this year, or when a period
                // crosses into the following year.
                while (cycle != null) {

                    Calendar startDate = cycle.startDate();
                    Calendar endDate = cycle.periodEnd();
                    Calendar iDate;

                    if (startDate.get(Calendar.YEAR) == year - 1) {
                        iDate = new GregorianCalendar(year, 0, 1);
                    } else if (startDate.get(Calendar.YEAR) == year) {
                        iDate = startDate;
                    } else {
                        break;
                    }

                    // The predicted cycle is recorded before its days are added, so a cycle cut
                    // off at year end still appears in records.
                    records.add(new PeriodRecord(cycle));

                    while (true) {
                        // Example: a predicted period from 29 to 31 December adds those three
                        // days. iDate then reaches 1 January of the next year and the method
                        // returns at once, skipping that cycle's ovulation and fertile days and
                        // all later cycles.
                        if (endDate.after(iDate) || CalendarUtils.isSameDay(endDate, iDate)) {
                            if (iDate.get(Calendar.YEAR) == year) {
                                int m = iDate.get(Calendar.MONTH);
                                ArrayList<Integer> dayArr = periodDays.get(m);
                                if (dayArr == null) {
                                    dayArr = new ArrayList<>();
                                    periodDays.put(m, dayArr);
                                }
                                dayArr.add(iDate.get(Calendar.DAY_OF_MONTH));
                                iDate.add(Calendar.DAY_OF_MONTH, 1);
                            } else {
                                // A period running into the next year ends the scan
                                return result;
                            }
                        } else {
                            break;
                        }
                    }

                    // Ovulation and fertile days are filled the same way as for stored records.
                    iDate = cycle.ovulationDate();
                    int ovulationYear = iDate.get(Calendar.YEAR);
                    int ovulationMonth = iDate.get(Calendar.MONTH);
                    int ovulationDay = iDate.get(Calendar.DAY_OF_MONTH);

                    if (ovulationYear == year) {
                        int m = ovulationMonth;
                        ArrayList<Integer> dayArr = ovulationDays.get(m);
                        if (dayArr == null) {
                            dayArr = new ArrayList<>();
                            ovulationDays.put(m, dayArr);
                        }
                        dayArr.add(ovulationDay);
                    }

                    addDaysToMap(fertileDays, ovulationYear, ovulationMonth, ovulationDay);

                    cycle = cycle.nextCycle();
                }
            }

            // result is never null on return, which loadInBackground relies on when it calls
            // isValid.
            if (result == null) {
                result = new PeriodData();
            }

        } catch (Exception ex) {
            // Any failure discards whatever was partly built and returns a default PeriodData.
            Log.e("PeriodRecordLoader", "There was a problem loading data.", ex);
            result = new PeriodData();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
