/*
 * Loads one temperature entry per day, from 90 days ago through today, on a background thread
 * using AsyncTaskLoader. loadInBackground walks the days, reading each from PeriodDatabase or
 * using a new DayRecord when none is stored, and wraps the list in a RecordListHolder. The latest
 * result is cached in the loader and delivered again on start. A fresh load happens only when
 * nothing is cached or ten minutes have passed.
 */
package app.period;

import android.content.Context;
import android.util.Log;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import androidx.loader.content.AsyncTaskLoader;

public class TemperatureLoader
extends AsyncTaskLoader {
    /**
     * Time of the last successful load or the last start, in milliseconds; onReset sets it to
     * zero.
     */
    private long lastLoadTime;
    private RecordListHolder result;
    private Calendar currentDay;

    public TemperatureLoader(Context context) {
        super(context);
    }

    private RecordListHolder loadRecords() {
        RecordListHolder holder;
        try {
            ArrayList<DateValue> list = new ArrayList<>(28);
            PeriodDatabase database = new PeriodDatabase(getContext());
            Calendar today = Calendar.getInstance();
            // walk day by day from 90 days ago up to and including today
            (currentDay = Calendar.getInstance()).add(5, -90);
            // The Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
            while (today.after(currentDay) || CalendarUtils.isSameDay(currentDay, today)) {
                DayRecord dayRecord = database.getDayRecord(currentDay.get(1), currentDay.get(2), currentDay.get(5));
                if (dayRecord == null) {
                    dayRecord = new DayRecord(currentDay.get(1), currentDay.get(2), currentDay.get(5));
                }
                // Days with no stored record still get an entry, taking the temperature of a new
                // DayRecord, so the list has one entry for each day walked.
                list.add(new DateValue(new GregorianCalendar(dayRecord.year, dayRecord.month, dayRecord.day), dayRecord.temperature));
                currentDay.add(5, 1);
            }
            lastLoadTime = System.currentTimeMillis();
            return new RecordListHolder(list);
        } catch (Exception exception) {
            Log.e("TemperaturePeriodLoader", "Load daily records failed", exception);
            // On failure the loader delivers null rather than a partial list.
            holder = null;
        }
        return holder;
    }

    @Override
    protected void onReset() {
        super.onReset();
        this.onStopLoading();
        // Clearing both the cache and the time forces a full load on the next start.
        this.result = null;
        this.lastLoadTime = 0L;
    }

    @Override
    public void deliverResult(Object data) {
        // Each result from the background load passes through here and is cached in result before
        // setResult hands it on to the loader's listeners.
        this.setResult((RecordListHolder) data);
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once, so observers get data without waiting for a
        // reload.
        RecordListHolder cached = this.result;
        if (cached != null) {
            super.deliverResult(cached);
        }
        // reload when nothing is cached or the cached data is ten minutes old
        if (this.result == null || System.currentTimeMillis() - lastLoadTime >= 600000L) {
            this.forceLoad();
        }
        // The timestamp is refreshed on every start, so the ten-minute age counts from the latest
        // start or load, whichever came last.
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onStopLoading() {
        this.cancelLoad();
    }

    public void setResult(RecordListHolder recordListHolder) {
        this.result = recordListHolder;
        super.deliverResult(recordListHolder);
    }

    @Override
    public RecordListHolder loadInBackground() {
        Log.d("TemperaturePeriodLoader", "loadInBackground() entered");
        return this.loadRecords();
    }
}
