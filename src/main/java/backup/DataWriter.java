/*
 * Exports whole tables by walking every row with a cursor and calling the subclass hooks in a
 * fixed order. startDatabase runs once. Then each table gets startTable, each row gets startRow,
 * one putColumn per column and endRow, and the table closes with endTable. Subclasses build the
 * output only from these calls.
 */
package backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;

/**
 * Walks tables of a database row by row and hands each column, as text, to the subclass that
 * writes them out.
 */
public abstract class DataWriter {
    protected final SQLiteDatabase db;

    protected DataWriter(SQLiteDatabase db) {
        this.db = db;
    }

    public void writeTables(String... tables) throws JSONException {
        startDatabase();
        for (String table : tables) {
            startTable(table);
            // A query with no selection reads every column of every row; try-with-resources closes
            // the cursor even when a hook throws.
            try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    startRow();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        putColumn(cursor.getColumnName(i), cursor.getString(i));
                    }
                    endRow();
                }
            }
            endTable();
        }
    }

    protected abstract void startDatabase() throws JSONException;

    protected abstract void startTable(String name) throws JSONException;

    protected abstract void startRow();

    protected abstract void putColumn(String columnName, String value) throws JSONException;

    protected abstract void endRow();

    protected abstract void endTable();
}
