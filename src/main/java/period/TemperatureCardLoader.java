/*
 * Loads today's temperature and the temperatures of the preceding days from PeriodDatabase through
 * the androidx Loader lifecycle. loadInBackground runs loadRecords on a worker thread.
 * deliverResult stores each result as the cache, onStartLoading hands that cache back at once, and
 * onReset cancels work and empties the cache.
 */
package period;

import android.content.Context;
import android.util.Log;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.loader.content.AsyncTaskLoader;

public class TemperatureCardLoader extends AsyncTaskLoader<TemperatureCardData>
{
    /**
     * Null before the first delivery and after a reset. A failed load delivers null, which also
     * empties it, so the next start reloads.
     */
    private TemperatureCardData cachedResult;
    /**
     * Written both when a load completes and at each start, so it holds the later of the two.
     */
    private long lastLoadTime;
    
    public TemperatureCardLoader(final Context context) {
        super(context);
    }
    
    /**
     * Moves the passed Calendar. For a date of the 10th it steps through the 6th to the 9th, then
     * stops back on the 10th, and that same Calendar becomes the card's date.
     */
    private TemperatureCardData loadRecords(final Calendar calendar) {
        try {
            final ArrayList<DatedValue> records = new ArrayList<DatedValue>(4);
            // Stays -1.0 when the given day has no stored record.
            double temperature = -1.0;
            final PeriodDatabase periodDatabase = new PeriodDatabase(this.getContext());
            final DayRecord dayRecord = periodDatabase.getDayRecord(calendar.get(1), calendar.get(2), calendar.get(5));
            if (dayRecord != null) {
                temperature = dayRecord.temperature;
            }
            // Collects the four days before the given date
            final Calendar end = (Calendar)calendar.clone();
            calendar.add(5, -4);
            while (end.after(calendar)) {
                DayRecord currentRecord = periodDatabase.getDayRecord(calendar.get(1), calendar.get(2), calendar.get(5));
                if (currentRecord == null) {
                    // Days without a stored row get a new DayRecord, so each of the four days
                    // produces an entry.
                    currentRecord = new DayRecord(calendar.get(1), calendar.get(2), calendar.get(5));
                }
                records.add(new DatedValue(calendar, currentRecord.temperature));
                calendar.add(5, 1);
            }
            this.lastLoadTime = System.currentTimeMillis();
            return new TemperatureCardData(calendar, temperature, records);
        }
        catch (Exception ex) {
            Log.e("TemperatureCardLoader", "Load daily records failed", ex);
            return null;
        }
    }
    
    @Override
    protected void onReset() {
        super.onReset();
        // A load still in flight is cancelled rather than delivered, so it cannot refill the cache
        // after it is cleared.
        this.onStopLoading();
        // With the cache cleared, the next onStartLoading() call always reloads.
        this.cachedResult = null;
        this.lastLoadTime = 0L;
    }
    
    // Delivers the cached result and reloads when there is none or it is five minutes old
    @Override
    protected void onStartLoading() {
        if (this.cachedResult != null) {
            // Calls the superclass directly because this result is already the cache and does not
            // need storing again.
            super.deliverResult(this.cachedResult);
        }
        if (this.cachedResult == null || System.currentTimeMillis() - this.lastLoadTime >= 300000L) {
            this.forceLoad();
        }
        // Because the time is stamped here, the age check counts from the latest start as well as
        // from the latest completed load.
        this.lastLoadTime = System.currentTimeMillis();
    }
    
    @Override
    protected void onStopLoading() {
        this.cancelLoad();
    }
    
    @Override
    public void deliverResult(final TemperatureCardData cachedResult) {
        // Every result, including null from a failed load, becomes the cache before it is passed
        // on.
        this.cachedResult = cachedResult;
        super.deliverResult(cachedResult);
    }
    
    @Override
    public TemperatureCardData loadInBackground() {
        Log.d("TemperatureCardLoader", "loadInBackground() entered");
        // A new Calendar is passed because loadRecords moves the one it receives.
        return this.loadRecords(Calendar.getInstance());
    }
}
