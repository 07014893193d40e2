/*
 * Collects a database export as one JSON tree through callbacks from DatabaseExporter.
 * beginDatabase creates the database object, and beginTable adds an empty rows array under the
 * table name. beginRow starts a row object, putValue fills it and addRow appends it to the rows
 * array. The callbacks must arrive in that nesting order, because each one uses the object the
 * previous one created.
 */
package app.backup;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDataExporter extends DatabaseExporter {
	private JSONObject root = new JSONObject();
	private JSONObject tableObject;
	private JSONObject databaseObject;
	private JSONArray rowsArray;
	private JSONObject preferencesObject;
	
	public JsonDataExporter(SQLiteDatabase database) {
		super(database);
	}
	
	@Override
	protected void finishExport() throws Exception {
	}

	@Override
	protected void addRow() throws Exception {
		rowsArray.put(tableObject);
	}

	@Override
	protected void putValue(String name, String value) throws Exception {
		tableObject.put(name, value);
	}

	@Override
	protected void beginDatabase() throws Exception {
		databaseObject = new JSONObject();
		root.put("database", databaseObject);
	}

	@Override
	protected void beginRow() throws Exception {
		tableObject = new JSONObject();
	}

	@Override
	protected void beginTable(String tableName) throws Exception {
		rowsArray = new JSONArray();
		databaseObject.put(tableName, rowsArray);
	}
	
	protected String toJsonString() throws Exception {
		// Indents the output by one space per nesting level.
		return root.toString(1);
	}
	
	public boolean putPreferences(String name, JSONObject object) {
		try {
			// The preferences object is created on first use, so a tree with no preference groups
			// has no preferences key.
			if (preferencesObject == null) {
				preferencesObject = new JSONObject();
				root.put("preferences", preferencesObject);
			}
			
			preferencesObject.put(name, object);
		} catch (Exception e ) {
			Log.e("DataExporter", "putPreferences failed", e);
			return false;
		}
		
		return true;
	}
}
