/*
 * Saves one DayRecord off the main thread. It looks up the stored record for the same year, month
 * and day, merges the new record into it if one exists, and writes the result. The task returns
 * the Boolean from addDayRecord.
 */
package period;

import android.os.AsyncTask;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.utils.DayRecord;

public class SaveDayTask extends AsyncTask<Void, Void, Boolean> {

    private DayRecord dayRecord;

    public SaveDayTask(DayRecord record) {
        this.dayRecord = record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        PeriodApp app = PeriodApp.getInstance();

        PeriodDatabase db = new PeriodDatabase(app);

        DayRecord existingRecord = db.getDayRecord(dayRecord.year, dayRecord.month, dayRecord.day);
        if (existingRecord == null) {
            existingRecord = dayRecord;
        } else {
            existingRecord.merge(dayRecord);
        }
        result = db.addDayRecord(existingRecord);

        return result;
    }
}
