/*
 * Builds a JSON backup while DataWriter drives it through start, put and end callbacks, producing
 * {"database": {table: [row objects]}, "preferences": {name: object}}. The callbacks share the
 * current table array and row object through fields. startDatabase must therefore precede
 * startTable, and startRow must precede putColumn and endRow.
 */
package backup;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataExporter extends DataWriter {
    private JSONObject databaseJson;
    private JSONObject preferencesJson;
    private JSONObject root;
    private JSONObject tableRow;
    private JSONArray tableRows;

    public DataExporter(SQLiteDatabase db) {
        super(db);
        this.root = new JSONObject();
    }

    @Override
    protected void endRow() {
        // The row object is stored by reference, so startRow must create a fresh one before the
        // next row.
        this.tableRows.put(this.tableRow);
    }

    @Override
    protected void endTable() {
    }

    @Override
    protected void putColumn(String columnName, String value) throws JSONException {
        this.tableRow.put(columnName, value);
    }

    @Override
    protected void startDatabase() throws JSONException {
        this.databaseJson = new JSONObject();
        this.root.put("database", this.databaseJson);
    }

    @Override
    protected void startRow() {
        this.tableRow = new JSONObject();
    }

    @Override
    protected void startTable(String name) throws JSONException {
        this.tableRows = new JSONArray();
        this.databaseJson.put(name, this.tableRows);
    }

    protected String toJsonString() throws JSONException {
        // Indents one space per nesting level.
        return this.root.toString(1);
    }

    /**
     * The preferences section is created on first use, so an export without preferences has no
     * "preferences" key. Returns false if the JSON put fails.
     */
    public boolean putPreference(String name, JSONObject prefs) {
        try {
            if (this.preferencesJson == null) {
                this.preferencesJson = new JSONObject();
                this.root.put("preferences", this.preferencesJson);
            }
            this.preferencesJson.put(name, prefs);
            return true;
        } catch (Exception e) {
            Log.e("DataExporter", "putPreferences failed", e);
            return false;
        }
    }
}
