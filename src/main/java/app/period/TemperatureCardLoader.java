/*
 * Loads today's temperature and the temperatures of the four days before it from PeriodDatabase
 * off the main thread, and caches the last result. A restart delivers the cached data at once and
 * reloads only when nothing is cached or the cache is five minutes old; a reset clears both.
 */
package app.period;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;
import java.util.Calendar;

import period.TemperatureCardData;

public class    TemperatureCardLoader extends AsyncTaskLoader<TemperatureCardData> {
    private long lastLoadTime;
    private TemperatureCardData data;


    public TemperatureCardLoader(Context context) {
        super(context);
    }

    @Override
    public TemperatureCardData loadInBackground() {
        Log.d("TemperatureCardLoader", "loadInBackground() entered");
        // Each load starts from the current moment, not from a stored date.
        return loadTemperatureData(Calendar.getInstance());
    }

    @Override
    public void deliverResult(TemperatureCardData data) {
        deliverAndCache(data);
    }

    private TemperatureCardData loadTemperatureData(Calendar currentDate) {
        TemperatureCardData newData = null;
        try
        {
            ArrayList<DateValue> temperatureArray = new ArrayList<DateValue>(4);

            PeriodDatabase db = new PeriodDatabase(getContext());
            // Get current day record to show the temperature
            DayRecord currentDayRecord = db.getDayRecord(currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
            // -1 stands for no record for today.
            double currentTemperature = -1;
            if (currentDayRecord != null) {
                currentTemperature = currentDayRecord.temperature;
            }

            Calendar endDate = (Calendar) currentDate.clone();
            // Collect the previous 4 days
            currentDate.add(Calendar.DATE, -4);
            {
                // Having stepped back four days, the loop runs until it reaches the end date,
                // covering exactly the four days before today: on the 10th it reads the 6th to the
                // 9th, and currentDate ends back on today.
                while (endDate.after(currentDate)) {
                    DayRecord record = db.getDayRecord(currentDate.get(Calendar.YEAR),
                            currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                    // A day without a record gets a fresh DayRecord, so each of the four days
                    // still gets an entry.
                    if (record == null) {
                        record = new DayRecord(currentDate.get(Calendar.YEAR),
                                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));
                    }
                    DateValue day = new DateValue(currentDate, record.temperature);
                    temperatureArray.add(day);
                    currentDate.add(Calendar.DATE, 1);
                }
            }
            lastLoadTime = System.currentTimeMillis();
            newData = new TemperatureCardData(currentDate, currentTemperature, temperatureArray);
        }
        catch (Exception e)
        {
            // Any failure yields null instead of crashing the loader thread.
            Log.e("TemperatureCardLoader", "Load daily records failed", e);
            newData = null;
        }
        return newData;
    }


    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache and the time makes the next start load again.
        data = null;
        lastLoadTime = 0;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            super.deliverResult(data);
        }
        // Cached data is shown first and, if stale, replaced when the new load delivers.
        if (data == null || (System.currentTimeMillis() - lastLoadTime) >= 300000) {
            forceLoad();
        }
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void deliverAndCache(TemperatureCardData newData) {
        data = newData;
        super.deliverResult(newData);
    }
}
