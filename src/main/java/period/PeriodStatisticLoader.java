/*
 * Loads the periods returned by PeriodDatabase.getPeriodsCursor as PeriodRecord objects and wraps
 * them in a PeriodRecordList. When requested, one record built from the current cycle settings is
 * appended at the end. The lifecycle methods cache the last delivered list, hand it back on
 * restart, and reload when it is missing or ten minutes old. The timestamp is set only after a
 * successful read.
 */
package period;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;

import loader.BaseLoader;

public class PeriodStatisticLoader extends BaseLoader<PeriodRecordList> {

    private PeriodRecordList cachedResult;
    /**
     * Passed to the database query, and also decides whether the current-cycle record is appended.
     */
    private boolean withCurrent;
    /**
     * Set at the end of a successful load on the worker thread; a failed load leaves it unchanged.
     */
    private long lastLoadTime;

    public PeriodStatisticLoader(Context context, boolean _withCurrent) {
        super(context);
        withCurrent = _withCurrent;
    }

    @Override
    protected void onStartLoading() {
        // If we have older data, deliver it immediately
        if (cachedResult != null) {
            // deliverResult() finishes loading and returns the data to the Activity/Fragment
            super.deliverResult(cachedResult);
        }

        // Reload if nothing is cached or the cached data is older than ten minutes
        if (cachedResult == null || System.currentTimeMillis() - lastLoadTime >= 10 * 60 * 1000) {
            // A failed load delivers null, so the cache is empty and the next start loads again.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {

        super.onReset();

        // Make sure the loader is stopped
        onStopLoading();

        cachedResult = null;
        lastLoadTime = 0;
    }

    @Override
    public PeriodRecordList loadInBackground() {

        Log.d("PeriodStatisticLoader", "loadInBackground() entered");

        // Returns null when loading failed.
        return loadStatistics();
    }

    @Override
    public void deliverResult(PeriodRecordList data) {
        cachedResult = data;
        super.deliverResult(data);
    }

    /**
     * Returns null on any exception. Otherwise it returns a list that is empty when the cursor has
     * no rows and withCurrent is false.
     */
    private PeriodRecordList loadStatistics() {

        PeriodRecordList records;
        Cursor cursor = null;

        try {

            ArrayList<PeriodRecord> list = new ArrayList<>();
            PeriodDatabase periodDatabase = new PeriodDatabase(getContext());
            cursor = periodDatabase.getPeriodsCursor(withCurrent);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    PeriodRecord record;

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

                    do {
                        record = new PeriodRecord(
                                cursor.getInt(idColumn),
                                cursor.getInt(startYearColumn), cursor.getInt(startMonthColumn), cursor.getInt(startDayColumn),
                                cursor.getInt(endYearColumn), cursor.getInt(endMonthColumn), cursor.getInt(endDayColumn),
                                cursor.getInt(ovulationYearColumn), cursor.getInt(ovulationMonthColumn), cursor.getInt(ovulationDayColumn),
                                cursor.getInt(periodLengthColumn), cursor.getInt(cycleLengthColumn), cursor.getInt(lutealLengthColumn),
                                cursor.getString(noteColumn), cursor.getInt(moodColumn), cursor.getInt(pmsColumn), cursor.getInt(headacheColumn),
                                cursor.getInt(symptomsColumn));
                        list.add(record);
                    } while (cursor.moveToNext());
                }
            }

            if (withCurrent) {
                PeriodMasterData cycleSettings = PeriodMasterData.get(getContext());
                PeriodRecord currentRecord = new PeriodRecord(cycleSettings);
                // The three lengths are set to -1 on the appended current-cycle record, so it
                // carries no length values of its own.
                currentRecord.periodLength = -1;
                currentRecord.cycleLength = -1;
                currentRecord.lutealLength = -1;
                list.add(currentRecord);
            }

            lastLoadTime = System.currentTimeMillis();

            records = new PeriodRecordList(list);

        } catch (Exception ex) {
            Log.e("PeriodStatisticLoader", "Load daily records failed", ex);
            records = null;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }
}
