/*
 * Loads in the background the calendar data for one year and, when a month is given, that month's
 * per-day entries. loadInBackground calls loadPeriodRecords, which fills one CycleState with
 * stored PeriodDatabase rows, predicted cycles walked from CycleInfo, and maps from zero-based
 * month to day-of-month lists for period, ovulation and fertile days. It then adds the month's
 * DayRecords and stamps the current time as the reference date. Every result passes through
 * setResultAndDeliver, which caches it. onStartLoading redelivers the cache and reloads only when
 * it is missing or ten minutes old, and onReset clears both.
 */
package app.period;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PeriodRecordLoader extends AsyncTaskLoader {

    /**
     * Last delivered result; null forces a load on the next call to onStartLoading().
     */
    private CycleState cachedResult;
    /**
     * The shared cycle source from CycleInfo.getInstance. Its fertile offsets size every fertile
     * window, and it is where the prediction walk starts for the current and previous year.
     */
    private CycleInfo cycleChain;
    /**
     * The requested year, used by every in-year check below.
     */
    private int year;
    /**
     * The requested month for the daily records; -1 makes loadInBackground skip them.
     */
    private int month;

    /**
     * Set when onStartLoading() starts a load, so the ten-minute age is measured from the last load,
     * not from the last start.
     */
    private long lastLoadTime;
    private void init(int year, int month) {
        this.year = year;
        this.month = month;

        cycleChain = CycleInfo.getInstance(this.getContext());

    }

    public PeriodRecordLoader(Context context, int year, int month) {
        super(context);
        init(year, month);
    }

    /**
     * Builds the CycleState in two passes that share one list and three maps. The first pass reads
     * stored rows, and runs only when the year is not in the future. The second pass adds
     * predictions, and runs only for the current year, a future year or the year just before the
     * current one. The result is never null: it falls back to a CycleState from the no-argument
     * constructor when neither pass produced one or when anything throws.
     */
    private CycleState loadPeriodRecords() {
        Cursor periodCursor = null;
        CycleState state = null;

        try {
            Log.d("PeriodRecordLoader", "Executing request for year: " + year);
            int currentYear = CalendarUtils.getCurrentYear();
            if(year <= currentYear)
            {
                PeriodDatabase dbAdapter = new PeriodDatabase(this.getContext());

                periodCursor = dbAdapter.getPeriodCursorForYear(year);
                // moveToFirst is false on an empty result. That leaves state null, so the
                // prediction pass or the fallback below decides the result.
                if(periodCursor != null && periodCursor.moveToFirst())
                {
                    // Column indexes are looked up once by name and reused for every row.
                    int columnIndexId = periodCursor.getColumnIndex("_id");
                    int columnIndexStartYear = periodCursor.getColumnIndex("start_year");
                    int columnIndexEndYear = periodCursor.getColumnIndex("end_year");
                    int columnIndexStartDay = periodCursor.getColumnIndex("start_day");
                    int columnIndexEndDay = periodCursor.getColumnIndex("end_day");
                    int columnIndexStartMonth = periodCursor.getColumnIndex("start_month");
                    int columnIndexEndMonth = periodCursor.getColumnIndex("end_month");

                    int columnIndexOvulationYear = periodCursor.getColumnIndex("ovulation_year");
                    int columnIndexOvulationMonth = periodCursor.getColumnIndex("ovulation_month");
                    int columnIndexOvulationDay = periodCursor.getColumnIndex("ovulation_day");
                    int columnIndexPeriodLength = periodCursor.getColumnIndex("period_length");
                    int columnIndexCycleLength = periodCursor.getColumnIndex("cycle_length");
                    int columnIndexLutealLength = periodCursor.getColumnIndex("luteal_length");
                    int columnIndexNote = periodCursor.getColumnIndex("note");

                    int columnIndexMood = periodCursor.getColumnIndex("mood");
                    int columnIndexPms = periodCursor.getColumnIndex("pms");
                    int columnIndexHeadache = periodCursor.getColumnIndex("headache");
                    int columnIndexSymptoms = periodCursor.getColumnIndex("symptoms");



                    boolean loopEnded = false;
                    int count = periodCursor.getCount();


                    ArrayList cycleDates = new ArrayList(count);
                    SparseArray periodDays = new SparseArray();
                    SparseArray ovulationDays = new SparseArray();
                    SparseArray fertileDays = new SparseArray();

                    int yearToMonths;
                    ArrayList months;

                    // Reads rows until moveToNext fails. Each row becomes one PeriodRecord and
                    // adds its days to the period, ovulation and fertile maps.
                    while (!loopEnded) {
                        PeriodRecord rec = new PeriodRecord(periodCursor.getInt(columnIndexId),
                                periodCursor.getInt(columnIndexStartYear),
                                periodCursor.getInt(columnIndexStartMonth),
                                periodCursor.getInt(columnIndexStartDay),
                                periodCursor.getInt(columnIndexEndYear),
                                periodCursor.getInt(columnIndexEndMonth),
                                periodCursor.getInt(columnIndexEndDay),
                                periodCursor.getInt(columnIndexOvulationYear),
                                periodCursor.getInt(columnIndexOvulationMonth),
                                periodCursor.getInt(columnIndexOvulationDay),
                                periodCursor.getInt(columnIndexPeriodLength),
                                periodCursor.getInt(columnIndexCycleLength),
                                periodCursor.getInt(columnIndexLutealLength),
                                periodCursor.getString(columnIndexNote),
                                periodCursor.getInt(columnIndexMood),
                                periodCursor.getInt(columnIndexPms),
                                periodCursor.getInt(columnIndexHeadache),
                                periodCursor.getInt(columnIndexSymptoms));

                        cycleDates.add(rec);

                        // Collect the period days that fall into the requested year; a period may start in the previous year
                        Calendar startDate = new GregorianCalendar(rec.startYear, rec.startMonth, rec.startDay);
                        Calendar endDate = new GregorianCalendar(rec.endYear, rec.endMonth, rec.endDay);
                        // Stored months go straight into GregorianCalendar, so they are
                        // zero-based. A period from Dec 30 of the previous year to Jan 2 is
                        // clamped to start on Jan 1, so only days 1 and 2 land under month key 0.
                        if(startDate.get(Calendar.YEAR) < year && endDate.get(Calendar.YEAR) == year)
                        {
                            startDate = new GregorianCalendar(year, 0, 1);
                        }
                        // Walks day by day up to and including the end date. Days outside the
                        // requested year are stepped over without being recorded, which trims a
                        // period that runs into the next year.
                        while (endDate.after(startDate)||CalendarUtils.isSameDay(endDate, startDate)) {
                            if(startDate.get(Calendar.YEAR) == year) {
                                yearToMonths = startDate.get(Calendar.MONTH);
                                // Month lists are created on first use, so a month with no days
                                // has no key at all.
                                months = (ArrayList) periodDays.get(yearToMonths);
                                if (months == null) {
                                    months = new ArrayList();
                                    periodDays.put(yearToMonths, months);
                                }
                                months.add(startDate.get(Calendar.DAY_OF_MONTH));
                            }

                            // add day
                            startDate.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        // Ovulation is recorded only when it falls in the year. The fertile window
                        // below is still computed, because addDayToMonthMap filters each day by
                        // year itself.
                        if(rec.ovulationYear == year) {
                            months = (ArrayList) ovulationDays.get(rec.ovulationMonth);
                            if (months == null) {
                                months = new ArrayList();
                                ovulationDays.put(rec.ovulationMonth, months);
                            }

                            months.add(rec.ovulationDay);
                        }

                        // Add the fertile window around the ovulation day
                        addDayToMonthMap(fertileDays, rec.ovulationYear, rec.ovulationMonth, rec.ovulationDay);
                        if(!periodCursor.moveToNext()) {
                            loopEnded = true;
                        }

                    }
                    state = new CycleState(cycleDates, periodDays, ovulationDays, fertileDays, true);

                }
            }

            // Predictions
            if((currentYear <= year) || (year == currentYear - 1)) {
                SparseArray periodDays;
                ArrayList cycleDates;
                SparseArray ovulationDays;
                SparseArray fertileDays;
                int yearToMonths;
                ArrayList months;

                // Without stored rows a fresh state is made. Otherwise the predictions are
                // appended to the same list and maps, so stored and predicted days end up mixed in
                // them.
                if(state == null) {
                    cycleDates = new ArrayList();
                    periodDays = new SparseArray();
                    ovulationDays = new SparseArray();
                    fertileDays = new SparseArray();
                    state = new CycleState(cycleDates, periodDays, ovulationDays, fertileDays, true);
                } else {
                    periodDays = state.getPeriodDays();
                    ovulationDays = state.getOvulationDays();
                    fertileDays = state.getFertileDays();
                    cycleDates = state.getCycleDates();
                }
                boolean loopEnded = false;
                CycleInfo cycle = cycleChain;

                // if the requested year is in the future, go to the first cycle of that year
                if(currentYear < year) {
                    cycle = cycle.cycleForYear(year);
                }

                // The walk stops on a null cycle, on a cycle starting outside the requested year
                // and the year before it, or through the early return once a predicted period
                // crosses into the next year.
                while (!loopEnded) {
                    if(cycle == null) {
                        loopEnded = true;
                        continue;
                    }

                    Calendar startDate = cycle.getStartDate();
                    Calendar endDate = cycle.getPeriodEnd();
                    // A predicted period starting in the previous year is clamped to Jan 1. If it
                    // also ended in that year, the day loop adds nothing, but its record and
                    // ovulation are still processed.
                    if(startDate.get(Calendar.YEAR) == (year - 1)) {
                        startDate = new GregorianCalendar(year, 0, 1);
                    } else if(startDate.get(Calendar.YEAR) != year) {
                        // The cycle starts outside the requested year
                        loopEnded = true;
                        continue;
                    }

                    PeriodRecord rec = new PeriodRecord(cycle);
                    cycleDates.add(rec);


                    // Uses the same inclusive day walk as for stored rows, except that a day in
                    // another year returns the state at once. That skips this cycle's ovulation
                    // and fertile days, while the finally block still closes the cursor.
                    while (endDate.after(startDate)||CalendarUtils.isSameDay(endDate, startDate)) {
                        if(startDate.get(Calendar.YEAR) == year) {
                            yearToMonths = startDate.get(Calendar.MONTH);
                            months = (ArrayList) periodDays.get(yearToMonths);
                            if (months == null) {
                                months = new ArrayList();
                                periodDays.put(yearToMonths, months);
                            }
                            months.add(startDate.get(Calendar.DAY_OF_MONTH));
                        } else {
                            // The predicted period runs into the next year, nothing more to collect
                            return state;
                        }

                        // add day
                        startDate.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    Calendar ovulDate = cycle.getOvulationDate();
                    int yearOv = ovulDate.get(Calendar.YEAR);
                    int monthOv = ovulDate.get(Calendar.MONTH);
                    int dayOv = ovulDate.get(Calendar.DAY_OF_MONTH);

                    // Ovulation is recorded only for the requested year; the fertile window below
                    // filters by year per day.
                    if(yearOv == year) {
                        months = (ArrayList) ovulationDays.get(monthOv);
                        if (months == null) {
                            months = new ArrayList();
                            ovulationDays.put(monthOv, months);
                        }

                        months.add(dayOv);
                    }

                    // Add the fertile window around the ovulation day
                    addDayToMonthMap(fertileDays, yearOv, monthOv, dayOv);
                    // The walk continues with the cycle returned by copy(). It ends only through
                    // the checks at the top of the loop or the early return above.
                    cycle = cycle.copy();
                }
            }
            // Still null when no pass created a state, for example a year two or more before the
            // current one with no stored rows.
            if(state == null) {
                state = new CycleState();
            }

        } catch (Exception e) {
            // Any failure yields an empty CycleState instead of null, so loadInBackground can call
            // methods on the result without a null check.
            Log.e("PeriodRecordLoader", "There was a problem loading data.", e);
            state = new CycleState();
        }finally {
            if (periodCursor != null) {
                periodCursor.close();
            }
        }
        return state;
    }

    /**
     * Adds every in-year day from ovulation minus fertileStartOffset through ovulation plus
     * fertileEndOffset. With offsets 5 and 1, day 14 of month 0 adds days 9 to 15. A window
     * crossing a year boundary keeps only the days inside the requested year.
     */
    private void addDayToMonthMap(SparseArray data, int yearOv, int monthOv, int dayOv) {
        Calendar startDate = new GregorianCalendar(yearOv, monthOv, dayOv);
        startDate.add(Calendar.DAY_OF_MONTH, -cycleChain.fertileStartOffset);
        Calendar endDate = new GregorianCalendar(yearOv, monthOv, dayOv);
        endDate.add(Calendar.DAY_OF_MONTH, cycleChain.fertileEndOffset);
        SparseArray fertileDays = data;

        ArrayList months;
        while(true) {
            if(startDate.get(Calendar.YEAR) == year ) {
                int month = startDate.get(Calendar.MONTH);
                months = (ArrayList) fertileDays.get(month);
                if (months == null) {
                    months = new ArrayList();
                    fertileDays.put(month, months);
                }

                months.add(startDate.get(Calendar.DAY_OF_MONTH));
            }
            startDate.add(Calendar.DAY_OF_MONTH, 1);

            // The end test comes after the first add, so the start day is always considered once,
            // even when the offsets put the end before the start.
            if(!(endDate.after(startDate) || CalendarUtils.isSameDay(startDate, endDate))) {
                break;
            }
        }
    }

    /**
     * Returns a map from day of month to DayRecord for the requested month, or null when the
     * cursor has no rows or reading fails.
     */
    private SparseArray loadDailyRecords() {
        Cursor dayCursor = null;
        SparseArray dayData = null;
        try {
            PeriodDatabase dbAdapter = new PeriodDatabase(this.getContext());

            dayCursor = dbAdapter.getDayCursorForMonth(this.year, this.month);
            if(dayCursor != null && dayCursor.moveToFirst())
            {
                int columnIndexYear = dayCursor.getColumnIndex("year");
                int columnIndexMonth = dayCursor.getColumnIndex("month");
                int columnIndexDay = dayCursor.getColumnIndex("day");
                int columnIndexNote = dayCursor.getColumnIndex("note");
                int columnIndexIntercourse = dayCursor.getColumnIndex("intercourse");
                int columnIndexTemperature = dayCursor.getColumnIndex("temperature");
                int columnIndexWeight = dayCursor.getColumnIndex("weight");
                int columnIndexMood = dayCursor.getColumnIndex("mood");
                int columnIndexPms = dayCursor.getColumnIndex("pms");
                int columnIndexSymptoms = dayCursor.getColumnIndex("symptoms");
                int columnIndexHeadache = dayCursor.getColumnIndex("headache");


                dayData = new SparseArray();
                boolean loopEnded = false;
                while (!loopEnded) {
                    DayRecord rec = new DayRecord(dayCursor.getInt(columnIndexYear),
                            dayCursor.getInt(columnIndexMonth),
                            dayCursor.getInt(columnIndexDay),
                            dayCursor.getString(columnIndexNote),
                            dayCursor.getInt(columnIndexIntercourse),
                            dayCursor.getDouble(columnIndexTemperature),
                            dayCursor.getDouble(columnIndexWeight),
                            dayCursor.getLong(columnIndexMood),
                            dayCursor.getInt(columnIndexPms),
                            dayCursor.getLong(columnIndexSymptoms),
                            dayCursor.getInt(columnIndexHeadache));

                    // Keys the record by day of month; SparseArray.append makes a later row for a
                    // day already present replace the earlier one.
                    dayData.append(rec.day, rec);
                    if(!dayCursor.moveToNext()) {
                        loopEnded = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PeriodRecordLoader", "Load daily records failed", e);

        } finally {
            if (dayCursor != null) {
                dayCursor.close();
            }
        }
        return dayData;
    }

    @Override
    protected void onReset() {
        // Cancels any running load and drops the cache and timestamp, so the next onStartLoading() always loads
        // again.
        super.onReset();
        onStopLoading();
        cachedResult = null;
        lastLoadTime = 0;
    }

    /**
     * Results from the background load and from direct calls both go through setResultAndDeliver,
     * so each delivered result is cached.
     */
    @Override
    public void deliverResult(Object result) {
        setResultAndDeliver((CycleState) result);
    }

    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately.
        if (cachedResult != null) {
            // super.deliverResult is used here because the cached object needs no recaching.
            super.deliverResult(cachedResult);
        }

        // 10*1000*60 ms is ten minutes. A result loaded 9 minutes ago is only redelivered; one
        // loaded 10 minutes ago is redelivered and then reloaded.
        if (cachedResult == null || (System.currentTimeMillis() - lastLoadTime) >= (10*1000*60)) {
            forceLoad();
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Public, so a caller can push a result that is cached and delivered without running a load.
     */
    public void setResultAndDeliver(CycleState result) {
        cachedResult = result;
        super.deliverResult(result);
    }

    @Override
    public CycleState loadInBackground() {
        Log.d("PeriodRecordLoader", "loadInBackground() entered");
        CycleState state = loadPeriodRecords();
        // Daily records are loaded only for a real month (not -1) and only when the state reports
        // itself enabled; otherwise no daily events are set.
        if(month != -1) {
            if(state.isEnabled()) {
                state.setDailyEvents(loadDailyRecords());
            }
        }

        Calendar calendar = Calendar.getInstance();
        // The reference date is the time of the load, not of delivery, so a redelivered cached
        // result keeps its original date.
        state.setReferenceDate(calendar);

        return state;
    }

}
