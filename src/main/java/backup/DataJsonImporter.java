/*
 * Restores a downloaded backup. parseBackup splits the JSON into a preferences section and a
 * database section, and restoreAll then writes each preferences file and each table. parseBackup
 * must run first, because without it the sections are null and restoreAll returns false. Table
 * rows go through one SQLite transaction, but preferences are written through SharedPreferences
 * and are not rolled back if a later table fails.
 */
package backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.period.PeriodDatabase;

public class DataJsonImporter {
    private JSONObject databaseJson;
    private JSONObject preferencesJson;

    /**
     * Each key maps to an object with "type" and "value"; for example, {"type":1,"value":28}
     * becomes putInt(key, 28). A value that is not such an object throws, and restoreAll then
     * returns false.
     */
    private boolean restorePreferences(Context context, String name) throws JSONException {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        JSONObject prefs = (JSONObject) this.preferencesJson.get(name);
        Iterator it = prefs.keys();
        while (it.hasNext()) {
            String prefsKey = (String) it.next();
            JSONObject prefsValue = (JSONObject) prefs.get(prefsKey);
            // type 1 is an int, 2 a boolean, 3 a string; others are skipped
            switch (prefsValue.getInt("type")) {
                case 1:
                    spEditor.putInt(prefsKey, prefsValue.getInt("value"));
                    break;
                case 2:
                    spEditor.putBoolean(prefsKey, prefsValue.getBoolean("value"));
                    break;
                case 3:
                    spEditor.putString(prefsKey, prefsValue.getString("value"));
                    break;
                default:
                    break;
            }
        }
        // apply() writes asynchronously, so this returns before the values reach disk.
        spEditor.apply();
        return true;
    }

    public JSONArray getTableRows(String tableName) throws JSONException {
        return this.databaseJson.getJSONArray(tableName);
    }

    /**
     * Expects {"backupData": {"preferences": {...}, "database": {...}}} and requires both
     * sections. On any parse error both are reset to empty objects, so a later restoreAll writes
     * nothing and still returns true.
     */
    public boolean parseBackup(String jsonString) {
        try {
            JSONObject backupData = (JSONObject) new JSONObject(jsonString).get("backupData");
            this.preferencesJson = (JSONObject) backupData.get("preferences");
            this.databaseJson = (JSONObject) backupData.get("database");
            return true;
        } catch (Exception e) {
            Log.e("DataJsonImporter", "Cannot parse as JSON", e);
            this.databaseJson = new JSONObject();
            this.preferencesJson = new JSONObject();
            return false;
        }
    }

    public boolean restoreAll(Context context) {
        PeriodDatabase periodDatabase = new PeriodDatabase(context);
        SQLiteDatabase db = periodDatabase.getDatabase();
        try {
            db.beginTransaction();
            Iterator prefs = this.preferencesJson.keys();
            while (prefs.hasNext()) {
                restorePreferences(context, (String) prefs.next());
            }
            Iterator it = this.databaseJson.keys();
            while (it.hasNext()) {
                restoreTable(db, (String) it.next());
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("DataJsonImporter", "restoreAll failed!", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Each value is bound as a string, and SQLite column affinity decides the stored type. replace
     * removes any existing row with a clashing key before inserting, so restoring the same backup
     * twice leaves one copy of each keyed row.
     */
    public void restoreTable(SQLiteDatabase db, String tableName) throws JSONException {
        JSONArray rows = getTableRows(tableName);
        Log.d("DataJsonImporter", "Restoring table " + tableName);
        for (int i = 0; i < rows.length(); i++) {
            Log.v("DataJsonImporter", "Restoring table " + tableName + " row " + i);
            ContentValues contentValues = new ContentValues();
            JSONObject row = rows.getJSONObject(i);
            Iterator keys = row.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                contentValues.put(key, row.getString(key));
            }
            db.replace(tableName, "_id", contentValues);
        }
        Log.d("DataJsonImporter", "Successfully restored table " + tableName);
    }
}
