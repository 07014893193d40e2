/*
 * Restores a JSON backup into shared preferences and the SQLite database. parse must run first: it
 * takes the preferences and database objects out of the top-level backupData object. On any parse
 * failure it replaces both with empty objects, so a later restoreAll has nothing to restore.
 * restoreAll then writes every preference group, followed by every table, inside one database
 * transaction.
 */
package app.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import period.PeriodDatabase;

public class DataJsonImporter {
	private JSONObject databaseJson;
	private JSONObject preferencesJson;


	/**
	 * Throws JSONException if the table key is missing or its value is not an array.
	 */
	public JSONArray getTableRows(String tableName) throws JSONException {
		return databaseJson.getJSONArray(tableName);
	}
	
	public boolean parse(String json) {
		try {
			JSONObject fullJson = new JSONObject(json);
			JSONObject backupDataJson = (JSONObject)fullJson.get("backupData");
			preferencesJson = (JSONObject)backupDataJson.get("preferences");
			databaseJson = (JSONObject)backupDataJson.get("database");
			return true;
		} catch (Exception e) {
			Log.e("DataJsonImporter", "Cannot parse as JSON", e);
		}
		
		// create an empty object on error
		databaseJson = new JSONObject();
		preferencesJson = new JSONObject();
		return false;
	}
	
	/**
	 * The transaction covers only database writes. Preference edits applied before a failure are
	 * not rolled back.
	 */
	public boolean restoreAll(Context context) {
		PeriodDatabase db = new PeriodDatabase(context);
		SQLiteDatabase wdb = db.getDatabase(); 
		
		try {
			wdb.beginTransaction();

			Iterator<String> it = preferencesJson.keys();
			while (it.hasNext()) {
				restorePreferences(context, it.next());
			}

			it = databaseJson.keys();
			while (it.hasNext()) {
				restoreTable(wdb, it.next());
			}
			
			// Without this call, endTransaction in the finally block rolls back every replaced
			// row.
			wdb.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e("DataJsonImporter", "restoreAll failed!", e);
			return false;
		} finally {
			if (wdb != null) {
				wdb.endTransaction();
			}
		}
	}
	
	public void restoreTable(SQLiteDatabase wdb, String tableName) throws Exception {
		final String TAG = "DataJsonImporter";

		JSONArray rows = getTableRows(tableName);

		Log.d(TAG, "Restoring table " + tableName);

		for (int i = 0; i < rows.length(); i++) {
			Log.v(TAG, "Restoring table " + tableName + " row " + i);
			
			ContentValues values = new ContentValues();
			JSONObject row = rows.getJSONObject(i);
			
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// Every column is stored as a string, whatever its JSON type.
				values.put(name, row.getString(name));
			}
			
			// replace inserts the row or overwrites a row that has a conflicting key, so restoring
			// over existing data does not fail on key conflicts.
			wdb.replace(tableName, "_id", values);
		}
		
		Log.d(TAG, "Successfully restored table " + tableName);
	}

	private boolean restorePreferences(Context context, String prefName) throws JSONException {
		SharedPreferences sp = context.getSharedPreferences(prefName, 0);
		SharedPreferences.Editor editor = sp.edit();
		
		JSONObject obj = (JSONObject)preferencesJson.get(prefName);
		
		Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			String name = it.next();
			JSONObject value = (JSONObject)obj.get(name);

			// Each entry is an object holding a type code and a value. Type 1 is written as an
			// int, 2 as a boolean and 3 as a string, and any other type is skipped.
			switch (value.getInt("type")) {
			case 1:
				editor.putInt(name, value.getInt("value"));
				break;
			case 2:
				editor.putBoolean(name, value.getBoolean("value"));
				break;
			case 3:
				editor.putString(name, value.getString("value"));
				break;
			default:
				break;
			}
		}
		

		// apply updates the in-memory preferences at once and writes them to disk asynchronously.
		editor.apply();
		return true;
	}
}
