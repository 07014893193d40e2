/*
 * Loads a daily temperature series ending today from PeriodDatabase and delivers it as an
 * EntryList through the androidx Loader lifecycle. It follows the same pattern as
 * TemperatureCardLoader: deliverResult caches each result, each start redelivers the cache, and
 * reset cancels work and clears it.
 */
package period;

import android.content.Context;
import android.util.Log;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import androidx.loader.content.AsyncTaskLoader;

public class TemperaturePeriodLoader extends AsyncTaskLoader<EntryList>
{
    private long lastLoadTime;
    private EntryList cachedResult;
    /**
     * Walks the days during a load and is left one day after today. Only loadRecords uses it.
     */
    private Calendar cursorDate;
    
    public TemperaturePeriodLoader(final Context context) {
        super(context);
    }
    
    // Collects the records of the last 90 days up to and including today
    private EntryList loadRecords() {
        try {
            // 28 is only the starting capacity; the loop adds 91 entries, one for each day from 90
            // days ago through today.
            final ArrayList<DatedValue> records = new ArrayList<DatedValue>(28);
            final PeriodDatabase periodDatabase = new PeriodDatabase(this.getContext());
            final Calendar instance = Calendar.getInstance();
            (this.cursorDate = Calendar.getInstance()).add(5, -90);
            // cursorDate is created after instance, so on today's step it can be a few
            // milliseconds later. The isSameDay check keeps today in the range where after() alone
            // would stop before it.
            while (instance.after(this.cursorDate) || CalendarUtils.isSameDay(this.cursorDate, instance)) {
                DayRecord dayRecord = periodDatabase.getDayRecord(this.cursorDate.get(1), this.cursorDate.get(2), this.cursorDate.get(5));
                if (dayRecord == null) {
                    // Days without a stored row still get an entry, so the series has no gaps.
                    dayRecord = new DayRecord(this.cursorDate.get(1), this.cursorDate.get(2), this.cursorDate.get(5));
                }
                // Each entry gets its own midnight GregorianCalendar built from the record's date
                // fields, not the moving cursor.
                records.add(new DatedValue(new GregorianCalendar(dayRecord.year, dayRecord.month, dayRecord.day), dayRecord.temperature));
                this.cursorDate.add(5, 1);
            }
            this.lastLoadTime = System.currentTimeMillis();
            return new EntryList(records);
        }
        catch (Exception ex) {
            Log.e("TemperaturePeriodLoader", "Load daily records failed", ex);
            return null;
        }
    }
    
    @Override
    protected void onReset() {
        super.onReset();
        this.onStopLoading();
        // With the cache cleared, the next start always reloads.
        this.cachedResult = null;
        this.lastLoadTime = 0L;
    }
    
    // Delivers the cached result and reloads when there is none or it is ten minutes old
    @Override
    protected void onStartLoading() {
        if (this.cachedResult != null) {
            super.deliverResult(this.cachedResult);
        }
        if (this.cachedResult == null || System.currentTimeMillis() - this.lastLoadTime >= 600000L) {
            this.forceLoad();
        }
        // Because the time is stamped here, the ten-minute check counts from the latest start as
        // well as from the latest completed load.
        this.lastLoadTime = System.currentTimeMillis();
    }
    
    @Override
    protected void onStopLoading() {
        this.cancelLoad();
    }
    
    @Override
    public void deliverResult(final EntryList cachedResult) {
        // Every result, including null from a failed load, becomes the cache before it is passed
        // on.
        this.cachedResult = cachedResult;
        super.deliverResult(cachedResult);
    }
    
    @Override
    public EntryList loadInBackground() {
        Log.d("TemperaturePeriodLoader", "loadInBackground() entered");
        return this.loadRecords();
    }
}
