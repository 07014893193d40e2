/*
 * Saves one day record on a background thread. It reads the stored record for the same year, month
 * and day and merges the new values into it when one exists; otherwise it stores the new record as
 * it is. The task's result is addDayRecord's return value.
 */
package app.period;

import android.os.AsyncTask;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.utils.DayRecord;

public class SaveRecordTask extends AsyncTask<Void, Void, Boolean>
{
    private DayRecord record;

    public SaveRecordTask(DayRecord record)
    {
        this.record = record;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        PeriodApp app = PeriodApp.getInstance();
        PeriodDatabase db = new PeriodDatabase(app);
        DayRecord currentRecord = db.getDayRecord(record.year, record.month, record.day);
        // Merge the new values into the stored record if one exists
        if (currentRecord == null)
        {
            currentRecord = record;
        } else {
            currentRecord.merge(record);
        }
        return db.addDayRecord(currentRecord);
    }
}
