/*
 * Loads in the background the period records for the statistics, in the order the database cursor
 * returns them, wrapped in a StatisticsResult. The includeToday flag is passed to the database
 * query and also adds one record built from the shared CycleInfo at the end of the list. Each
 * result is cached through setResultAndDeliver. onStartLoading compares the cache age with a
 * timestamp that only a successful loadStatistics sets, and onReset clears both.
 */
package app.period;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;
import android.database.Cursor;
import android.util.Log;

import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;

/**
 * Loads all stored period records for the statistics, optionally followed by one record for the
 * current cycle. A cached result is reused until ten minutes after the last load.
 */
public class PeriodStatisticLoader extends AsyncTaskLoader {
    private StatisticsResult cachedStats;
    /**
     * Passed to getPeriodCursor, and also decides whether the extra CycleInfo record is appended.
     */
    private boolean includeToday;

    /**
     * Written only by loadStatistics after a successful load, so a failed load leaves the previous
     * timestamp in place.
     */
    private long lastLoadTime;
    public PeriodStatisticLoader(Context context, boolean includeToday) {
        super(context);
        this.includeToday = includeToday;
    }

    /**
     * Returns null if anything throws, including a cursor read. Otherwise the list may be empty
     * when there are no rows and includeToday is false.
     */
    private StatisticsResult loadStatistics() {
        StatisticsResult statsResult = null;
        Cursor periodCursor = null;

        try {
            ArrayList cycleDates = new ArrayList();
            PeriodDatabase dbAdapter = new PeriodDatabase(this.getContext());

            periodCursor = dbAdapter.getPeriodCursor(includeToday);
            // moveToFirst is false on an empty result, in which case only the optional CycleInfo
            // record can end up in the list.
            if (periodCursor != null && periodCursor.moveToFirst()) {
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

                // Reads rows until moveToNext fails, appending one PeriodRecord per row in cursor
                // order.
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


                    if (!periodCursor.moveToNext()) {
                        loopEnded = true;
                    }
                }
            }
            // This record comes last, after all stored rows. Its luteal, period and cycle lengths
            // are set to -1 before it is appended.
            if(includeToday)
            {
                CycleInfo info = CycleInfo.getInstance(getContext());
                PeriodRecord rec = new PeriodRecord(info);
                rec.lutealLength = -1;
                rec.periodLength = -1;
                rec.cycleLength = -1;
                cycleDates.add(rec);
            }

            // Stamped just before the result is built, and only on success; onStartLoading
            // measures the ten-minute age from this moment.
            lastLoadTime = System.currentTimeMillis();
            statsResult = new StatisticsResult(cycleDates);

        } catch (Exception e) {
            // Failure returns null. setResultAndDeliver caches that null, so the next
            // onStartLoading loads again.
            Log.e("PeriodStatisticLoader", "Load daily records failed", e);

        } finally {
            if (periodCursor != null) {
                periodCursor.close();
            }
        }
        return statsResult;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load and clears the cache and timestamp, so the next onStartLoading() loads
        // again.
        onStopLoading();
        cachedStats = null;
        lastLoadTime = 0;
    }

    @Override
    public void deliverResult(Object result) {
        // Background results and direct calls both pass through setResultAndDeliver and are
        // cached.
        setResultAndDeliver((StatisticsResult) result);
    }

    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately.
        if (cachedStats != null) {
            super.deliverResult(cachedStats);
        }

        // 600000 ms is ten minutes. A result from 5 minutes ago is only redelivered; one from 12
        // minutes ago is redelivered and then reloaded. Unlike the calendar loader, the timestamp
        // is not set here.
        if (cachedStats == null || (System.currentTimeMillis() - lastLoadTime) >= (10*1000*60)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void setResultAndDeliver(StatisticsResult result) {
        // A null result is cached too, which makes the next onStartLoading() load again.
        cachedStats = result;
        super.deliverResult(result);
    }

    @Override
    public StatisticsResult loadInBackground() {
        Log.d("PeriodStatisticLoader", "loadInBackground() entered");
        // May be null on failure; see loadStatistics.
        StatisticsResult stats = loadStatistics();
        return stats;
    }
}
