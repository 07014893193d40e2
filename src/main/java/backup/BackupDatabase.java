package backup;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

import app.period.PeriodDatabase;

/**
 * Turns the periods, the day records and the period settings into the JSON kept on the sync
 * server, and writes such JSON back.
 */
public abstract class BackupDatabase {
    private static final String SETTINGS = "master_period_data";

    public static boolean exportDatabase(Context context, StringBuilder out) {
        try {
            DataExporter exporter = new DataExporter(new PeriodDatabase(context).getDatabase());
            exporter.writeTables("period", "day_record");
            // type 1 is an int, 2 a boolean, 3 a string, as DataJsonImporter reads them
            JSONObject settings = new JSONObject();
            for (Map.Entry<String, ?> entry : context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getAll().entrySet()) {
                Object value = entry.getValue();
                int type = value instanceof Integer ? 1 : value instanceof Boolean ? 2 : value instanceof String ? 3 : 0;
                if (type != 0) {
                    settings.put(entry.getKey(), new JSONObject().put("type", type).put("value", value));
                }
            }
            exporter.putPreference(SETTINGS, settings);
            out.append(exporter.toJsonString());
            return true;
        } catch (Exception e) {
            Log.e("BackupDatabase", "exportDatabase", e);
            return false;
        }
    }

    /** json is the server's answer: the backup under "backupData". */
    public static boolean importDatabase(Context context, String json) {
        DataJsonImporter importer = new DataJsonImporter();
        return importer.parseBackup(json) && importer.restoreAll(context);
    }
}
