/*
 * Stores per-day records and period records in two SQLite tables and offers queries, averages and
 * writes over them. Apart from the schema hook, every method that touches the database gets it
 * from obtainDatabase, which opens one writable connection on first use and keeps it in a static
 * field shared by all instances. Dates are kept as separate year, month and day integers; the
 * neighbour-period queries join them into one number the same way toDateKey does. Some readers
 * return an open Cursor that the caller must close, others map a row into DayRecord or
 * PeriodRecord; writers build SQL text, run it and update the AccountPrefs data-changed flag. Most
 * failures are logged and turned into null or false rather than thrown.
 */
package app.period;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import backup.AccountPrefs;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

/**
 * Open helper for the database file "perioddb" at schema version 1; the framework calls onCreate
 * when that file has no schema yet.
 */
public class PeriodDatabase extends SQLiteOpenHelper {
    /**
     * Connection shared by every instance once obtainDatabase has opened it.
     */
    private static SQLiteDatabase db;
    /**
     * Context kept for the AccountPrefs calls made after each write.
     */
    private Context mContext;

    public PeriodDatabase(Context context) {
        super(context, "perioddb", null, 1);
        mContext = context;
    }

    /**
     * Opens the writable database on the first call and returns the cached handle afterwards,
     * whatever pdb is passed. It is synchronized so two threads racing on the first call don't
     * both open it.
     */
    public static synchronized SQLiteDatabase obtainDatabase(PeriodDatabase pdb) {
        if (db == null) {
            db = pdb.getWritableDatabase();
        }
        return db;
    }

    /**
     * Packs a date into one decimal number, e.g. (2024, 3, 5) gives 20240000 + 300 + 5 = 20240305.
     * While month and day stay below 100, a larger key means a later date. The period queries
     * build the same number from the start columns in SQL.
     */
    public static int toDateKey(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    /**
     * Same shared handle that obtainDatabase(this) returns.
     */
    public SQLiteDatabase getDatabase() {
        return obtainDatabase(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // day_record holds notes and measurements for one calendar day per row. period holds one
        // row per period with its start, end, ovulation date and the three lengths that
        // computeAveragePeriods averages.
        String sql = "CREATE TABLE IF NOT EXISTS day_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, year INTEGER, month INTEGER, " +
                "day INTEGER, note TEXT, intercourse INTEGER, temperature REAL, weight REAL, mood INTEGER, pms INTEGER, symptoms INTEGER, " +
                "headache INTEGER)";
        db.execSQL(sql);

        // The unique index allows one row per (year, month, day), which lets addDayRecord's insert
        // or replace overwrite a day instead of adding a second row.
        sql = "CREATE UNIQUE INDEX idx_day_record ON day_record (year, month, day)";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS period (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_year INTEGER, start_month INTEGER, " +
                "start_day INTEGER, end_year INTEGER, end_month INTEGER, end_day INTEGER, ovulation_year INTEGER, ovulation_month INTEGER, " +
                "ovulation_day INTEGER, period_length INTEGER, cycle_length INTEGER, luteal_length INTEGER, note TEXT, mood INTEGER, " +
                "pms INTEGER, headache INTEGER, symptoms INTEGER)";
        db.execSQL(sql);

        // Likewise at most one period per start date: addPeriodRecord replaces on it, and an
        // update that would duplicate a start date fails.
        sql = "CREATE UNIQUE INDEX idx_period ON period (start_year, start_month, start_day)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns an open cursor over every day record in date order; the caller must close it.
     * Returns null when the query throws.
     */
    public Cursor getAllDayRecords() {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select * from day_record order by year, month, day";
            return db.rawQuery(stmt, null);

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getAllDayRecords", e);
            return null;
        }
    }

    /**
     * Returns an open cursor over one month's day records, which the caller closes; returns null
     * on failure.
     */
    public Cursor getDayCursorForMonth(int year, int month) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            // Year and month are matched exactly as stored, so month must use the same numbering
            // the records were written with.
            String stmt = "select * from day_record where year = " + year + " and month = " + month + " order by year, month, day";
            return db.rawQuery(stmt, null);

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getDayCursor", e);
            return null;
        }
    }

    /**
     * Returns the stored record for the date, or a DayRecord built from the date alone when none
     * exists. Callers therefore get null only when something throws.
     */
    public DayRecord getDayRecord(int year, int month, int day) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select * from day_record where year = " + year + " and month = " + month + " and day = " + day + " order by year, month, day";
            Cursor cursor = db.rawQuery(stmt, null);

            DayRecord day_record = null;
            // The unique index allows at most one matching row, so only the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are looked up by name, so the table's column order doesn't matter here.
                int year_column = cursor.getColumnIndex("year");
                int month_column = cursor.getColumnIndex("month");
                int day_column = cursor.getColumnIndex("day");
                int note_column = cursor.getColumnIndex("note");
                int intercourse_column = cursor.getColumnIndex("intercourse");
                int temperature_column = cursor.getColumnIndex("temperature");
                int weight_column = cursor.getColumnIndex("weight");
                int mood_column = cursor.getColumnIndex("mood");
                int pms_column = cursor.getColumnIndex("pms");
                int symptoms_column = cursor.getColumnIndex("symptoms");
                int headache_column = cursor.getColumnIndex("headache");

                int year_val = cursor.getInt(year_column);
                int month_val = cursor.getInt(month_column);
                int day_val = cursor.getInt(day_column);
                String note_val = cursor.getString(note_column);
                int intercourse_val = cursor.getInt(intercourse_column);
                double temperature_val = cursor.getDouble(temperature_column);
                double weight_val = cursor.getDouble(weight_column);
                // mood and symptoms are read as long; the other integer columns are read as int.
                long mood_val = cursor.getLong(mood_column);
                int pms_val = cursor.getInt(pms_column);
                long symptoms_val = cursor.getLong(symptoms_column);
                int headache_val = cursor.getInt(headache_column);

                day_record = new DayRecord(year_val, month_val, day_val,
                        note_val, intercourse_val, temperature_val, weight_val, mood_val, pms_val, symptoms_val, headache_val);
            } else {
                // No stored row: a DayRecord is built from the requested date alone.
                day_record = new DayRecord(year, month, day);
            }
            if (cursor != null) {
                cursor.close();
            }
            return day_record;

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getDayCursor", e);
            return null;
        }
    }

    /**
     * For year 2024 this returns periods starting in 2024, plus those starting in 2023 whose end
     * or ovulation date lies in 2024. A cycle that crosses New Year therefore appears under both
     * years. The caller closes the cursor.
     */
    public Cursor getPeriodCursorForYear(int year) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select * from period " +
                    "where (start_year = " + year + ") " +
                    "or (start_year = " + (year - 1) + " and end_year = " + year + ") " +
                    "or (start_year = " + (year - 1) + " and ovulation_year = " + year + ") " +
                    "order by start_year, start_month, start_day";
            return db.rawQuery(stmt, null);

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPeriodCursor", e);
            return null;
        }
    }

    /**
     * With all set, returns every period oldest first; otherwise only the 24 latest, newest first.
     * The caller closes the cursor; null on failure.
     */
    public Cursor getPeriodCursor(boolean all) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt;
            if (all) {
                stmt = "select * from period " +
                        "order by start_year, start_month, start_day";
            } else {
                stmt = "select * from period " +
                        "order by start_year desc, start_month desc, start_day desc limit 24";
            }
            return db.rawQuery(stmt, null);

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPeriodCursor", e);
            return null;
        }
    }

    /**
     * Replaces ci's period, cycle and luteal length settings with rounded averages over all stored
     * periods, then calls ci.clampSettings. With an empty table ci is left as it was. True is
     * returned either way, and false only when something throws.
     */
    public boolean computeAveragePeriods(CycleInfo ci) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select period_length, cycle_length, luteal_length from period";
            Cursor cur = db.rawQuery(stmt, null);
            int plCount = 0;
            int clCount = 0;
            int llCount = 0;

            if (cur != null && cur.moveToFirst()) {
                // The row count is kept in ci.ovulationOffset and picks the single-row or
                // multi-row formula below. The three settings are zeroed so they can serve as
                // running sums.
                ci.ovulationOffset = cur.getCount();
                ci.periodLengthSetting = 0;
                ci.cycleLengthSetting = 0;
                ci.lutealLengthSetting = 0;
                do {
                    int period_length = cur.getInt(0);
                    // Period lengths outside 1 to 10 days are left out of both sum and count.
                    // Cycle lengths must lie in 10 to 55 and luteal lengths in 5 to 28.
                    if (period_length >= 1 && period_length <= 10) {
                        ci.periodLengthSetting += period_length;
                        plCount++;
                    }
                    int cycle_length = cur.getInt(1);
                    // For cycle lengths 27, 30 and 60, only 27 and 30 count: the sum is 57 and
                    // clCount is 2.
                    if (cycle_length >= 10 && cycle_length <= 55) {
                        ci.cycleLengthSetting += cycle_length;
                        clCount++;
                    }
                    int luteal_length = cur.getInt(2);
                    if (luteal_length >= 5 && luteal_length <= 28) {
                        ci.lutealLengthSetting += luteal_length;
                        llCount++;
                    }
                } while (cur.moveToNext());
                float avgPeriodLength;
                float avgCycleLength;
                float avgLutealLength;
                // Each default weighs as one extra sample: a lone period length of 6 gives (6 + 4)
                // / 2 = 5. A lone cycle length out of range leaves clCount at 0, so the result is
                // 28 / 1 = 28.
                if (ci.ovulationOffset == 1) {
                    // A single recorded period is averaged together with the default lengths
                    avgPeriodLength = (ci.periodLengthSetting + 4.0f) / (plCount + 1);
                    ci.periodLengthSetting = (int) Math.round(avgPeriodLength);
                    avgCycleLength = (ci.cycleLengthSetting + 28.0f) / (clCount + 1);
                    ci.cycleLengthSetting = (int) Math.round(avgCycleLength);
                    avgLutealLength = (ci.lutealLengthSetting + 14.0f) / (llCount + 1);
                    ci.lutealLengthSetting = (int) Math.round(avgLutealLength);
                } else {
                    // Plain rounded mean of the in-range values, e.g. (27 + 30) / 2 = 28.5 rounds
                    // to 29. If no row has an in-range value, 0f / 0 is NaN and Math.round gives 0
                    // before clampSettings runs.
                    avgPeriodLength = (float)ci.periodLengthSetting / plCount;
                    ci.periodLengthSetting = (int)Math.round(avgPeriodLength);
                    avgCycleLength = (float)ci.cycleLengthSetting / clCount;
                    ci.cycleLengthSetting = (int)Math.round(avgCycleLength);
                    avgLutealLength = (float)ci.lutealLengthSetting/ llCount;
                    ci.lutealLengthSetting = (int)Math.round(avgLutealLength);
                }
                ci.clampSettings();
            }
            if (cur != null) {
                cur.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getAvgPeriodCursor", e);
            return false;
        }
    }

    /**
     * Returns the period with the latest start date strictly before the given date, so a period
     * starting on that very date is excluded. Returns null when there is none or the query fails.
     */
    public PeriodRecord getPreviousPeriod(int year, int month, int day) {
        PeriodRecord period_record = null;
        Cursor cursor = null;
        try {
            final int key = toDateKey(year, month, day);
            SQLiteDatabase db = obtainDatabase(this);
            // The start columns are combined exactly as toDateKey does, so comparing with key is
            // chronological. Sorting the three columns in descending order gives the same order.
            String stmt = "select * from period where (start_year*10000 + start_month*100 + start_day) " +
                    " < " + key +
                    " order by start_year desc, start_month desc, start_day desc limit 1";
            cursor = db.rawQuery(stmt, null);

            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getColumnIndex("_id");
                int start_year = cursor.getColumnIndex("start_year");
                int start_month = cursor.getColumnIndex("start_month");
                int start_day = cursor.getColumnIndex("start_day");
                int end_year = cursor.getColumnIndex("end_year");
                int end_month = cursor.getColumnIndex("end_month");
                int end_day = cursor.getColumnIndex("end_day");
                int ovulation_year = cursor.getColumnIndex("ovulation_year");
                int ovulation_month = cursor.getColumnIndex("ovulation_month");
                int ovulation_day = cursor.getColumnIndex("ovulation_day");
                int period_length = cursor.getColumnIndex("period_length");
                int cycle_length = cursor.getColumnIndex("cycle_length");
                int luteal_length = cursor.getColumnIndex("luteal_length");
                int note = cursor.getColumnIndex("note");
                int mood = cursor.getColumnIndex("mood");
                int pms = cursor.getColumnIndex("pms");
                int headache = cursor.getColumnIndex("headache");
                int symptoms = cursor.getColumnIndex("symptoms");


                period_record = new PeriodRecord(cursor.getInt(_id), cursor.getInt(start_year), cursor.getInt(start_month),
                        cursor.getInt(start_day), cursor.getInt(end_year), cursor.getInt(end_month), cursor.getInt(end_day),
                        cursor.getInt(ovulation_year), cursor.getInt(ovulation_month), cursor.getInt(ovulation_day),
                        cursor.getInt(period_length), cursor.getInt(cycle_length), cursor.getInt(luteal_length), cursor.getString(note),
                        cursor.getInt(mood), cursor.getInt(pms), cursor.getInt(headache), cursor.getInt(symptoms));
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPreviousPeriod", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return period_record;
    }

    /**
     * Mirror of getPreviousPeriod: returns the earliest period starting strictly after the date,
     * or null.
     */
    public PeriodRecord getNextPeriod(int year, int month, int day) {
        PeriodRecord period_record = null;
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select * from period where (start_year*10000 + start_month*100 + start_day) " +
                    " > " + toDateKey(year, month, day) +
                    " order by start_year, start_month, start_day limit 1";
            Cursor cursor = db.rawQuery(stmt, null);

            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getColumnIndex("_id");
                int start_year = cursor.getColumnIndex("start_year");
                int start_month = cursor.getColumnIndex("start_month");
                int start_day = cursor.getColumnIndex("start_day");
                int end_year = cursor.getColumnIndex("end_year");
                int end_month = cursor.getColumnIndex("end_month");
                int end_day = cursor.getColumnIndex("end_day");
                int ovulation_year = cursor.getColumnIndex("ovulation_year");
                int ovulation_month = cursor.getColumnIndex("ovulation_month");
                int ovulation_day = cursor.getColumnIndex("ovulation_day");
                int period_length = cursor.getColumnIndex("period_length");
                int cycle_length = cursor.getColumnIndex("cycle_length");
                int luteal_length = cursor.getColumnIndex("luteal_length");
                int note = cursor.getColumnIndex("note");
                int mood = cursor.getColumnIndex("mood");
                int pms = cursor.getColumnIndex("pms");
                int headache = cursor.getColumnIndex("headache");
                int symptoms = cursor.getColumnIndex("symptoms");

                period_record = new PeriodRecord(cursor.getInt(_id), cursor.getInt(start_year), cursor.getInt(start_month),
                        cursor.getInt(start_day), cursor.getInt(end_year), cursor.getInt(end_month), cursor.getInt(end_day),
                        cursor.getInt(ovulation_year), cursor.getInt(ovulation_month), cursor.getInt(ovulation_day),
                        cursor.getInt(period_length), cursor.getInt(cycle_length), cursor.getInt(luteal_length), cursor.getString(note),
                        cursor.getInt(mood), cursor.getInt(pms), cursor.getInt(headache), cursor.getInt(symptoms));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPreviousPeriod", e);
        }
        return period_record;
    }

    /**
     * True only when a period starts exactly on this date; also false when the query fails.
     */
    public boolean periodExists(int year, int month, int day) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select 1 from period where start_year  = " + year + " and start_month  = " + month + " and start_day  = " + day;
            Cursor cursor = db.rawQuery(stmt, null);

            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return false;

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "periodExists", e);
            return false;
        }
    }

    /**
     * Writes the day's record, replacing any existing row for the same date, and returns true on
     * success. The database is opened before the try, so a failure there reaches the caller as an
     * exception rather than false.
     */
    public boolean addDayRecord(DayRecord record) {
        SQLiteDatabase db = obtainDatabase(this);

        try {
            // The insert runs in a transaction. The endTransaction in the finally block commits
            // only if setTransactionSuccessful was reached; otherwise it rolls back.
            db.beginTransaction();
            String note = record.note;
            if (note != null) {
                // Doubling single quotes lets the note sit inside the quoted SQL literal below; a
                // null note is stored as an empty string.
                note = note.replace("'", "''");
            } else {
                note = "";
            }

            // With insert or replace, a row already holding this year, month and day is deleted
            // and a new one with a new _id is inserted.
            String stmt = "insert or replace into day_record(year,month,day,note,intercourse,temperature,weight,mood,pms,symptoms,headache) values(" + record.year + "," +
                    record.month + "," +
                    record.day + "," +
                    "'" + note + "'," +
                    record.intercourse + "," +
                    record.temperature + "," +
                    record.weight + "," +
                    record.mood + "," +
                    record.pms + "," +
                    record.symptoms + "," +
                    record.headache + ")";

            db.execSQL(stmt);
            db.setTransactionSuccessful();

            // The flag is set after the transaction is marked successful but before endTransaction
            // commits it.
            AccountPrefs.setDataChanged(mContext, true);
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addDayRecord", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Same pattern as addDayRecord, for the period table. A period that already starts on this
     * date is replaced whole and gets a new _id; the record's recordId is not written.
     */
    public boolean addPeriodRecord(PeriodRecord record) {
        SQLiteDatabase db = obtainDatabase(this);

        try {
            db.beginTransaction();
            String note = record.note;
            if (note != null) {
                note = note.replace("'", "''");
            } else {
                note = "";
            }

            String stmt = "insert or replace into period(start_year,start_month,start_day,end_year,end_month,end_day," +
                    "ovulation_year,ovulation_month,ovulation_day,period_length,cycle_length,luteal_length,note,mood,pms,headache,symptoms) values(" +
                    record.startYear + "," +
                    record.startMonth + "," +
                    record.startDay + "," +
                    record.endYear + "," +
                    record.endMonth + "," +
                    record.endDay + "," +
                    record.ovulationYear + "," +
                    record.ovulationMonth + "," +
                    record.ovulationDay + "," +
                    record.periodLength + "," +
                    record.cycleLength + "," +
                    record.lutealLength + "," +
                    "'" + note + "'," +
                    record.mood + "," +
                    record.pms + "," +
                    record.headache + "," +
                    record.symptoms + ")";

            db.execSQL(stmt);
            db.setTransactionSuccessful();

            AccountPrefs.setDataChanged(mContext, true);
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addPeriodRecord", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Overwrites every column of the row whose _id is record.recordId; no row changes when the id
     * matches none. Moving the start onto a date another period already uses breaks the unique
     * index, which throws, rolls back and returns false.
     */
    public boolean updatePeriodRecord(PeriodRecord record) {
        SQLiteDatabase db = obtainDatabase(this);

        try {
            db.beginTransaction();
            String note = record.note;
            if (note != null) {
                note = note.replace("'", "''");
            } else {
                note = "";
            }

            String stmt =
                    "update period set " +
                            "start_year = " + record.startYear + "," +
                            "start_month = " + record.startMonth + "," +
                            "start_day = " + record.startDay + "," +
                            "end_year = " + record.endYear + "," +
                            "end_month = " + record.endMonth + "," +
                            "end_day = " + record.endDay + "," +
                            "ovulation_year = " + record.ovulationYear + "," +
                            "ovulation_month = " + record.ovulationMonth + "," +
                            "ovulation_day = " + record.ovulationDay + "," +
                            "period_length = " + record.periodLength + "," +
                            "cycle_length = " + record.cycleLength + "," +
                            "luteal_length = " + record.lutealLength + "," +
                            "note = " + "'" + note + "'," +
                            "mood = " + record.mood + "," +
                            "pms = " + record.pms + "," +
                            "headache = " + record.headache + "," +
                            "symptoms = " + record.symptoms +
                            " where _id = " + record.recordId;

            db.execSQL(stmt);
            db.setTransactionSuccessful();

            AccountPrefs.setDataChanged(mContext, true);

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addPeriodRecord", e);
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Deletes by row id outside a transaction; returns true even when no row had that id.
     */
    public boolean deletePeriod(int recordId) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "delete from period where _id = " + recordId;
            db.execSQL(stmt);
            AccountPrefs.setDataChanged(mContext, true);
            return true;

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deletePeriod", e);
            return false;
        }
    }

    /**
     * Removes the period with the latest start date and returns a copy of it, or null when the
     * table is empty. cropBtn is enabled whenever no exception occurs, even with an empty table,
     * and disabled when anything throws.
     */
    public PeriodRecord deleteAndReturnLastPeriod(Toggle cropBtn) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "select * from period " +
                    "order by start_year desc, start_month desc, start_day desc limit 1";
            Cursor cursor = db.rawQuery(stmt, null);

            PeriodRecord period_record = null;
            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getColumnIndex("_id");
                int start_year = cursor.getColumnIndex("start_year");
                int start_month = cursor.getColumnIndex("start_month");
                int start_day = cursor.getColumnIndex("start_day");
                int end_year = cursor.getColumnIndex("end_year");
                int end_month = cursor.getColumnIndex("end_month");
                int end_day = cursor.getColumnIndex("end_day");
                int ovulation_year = cursor.getColumnIndex("ovulation_year");
                int ovulation_month = cursor.getColumnIndex("ovulation_month");
                int ovulation_day = cursor.getColumnIndex("ovulation_day");
                int period_length = cursor.getColumnIndex("period_length");
                int cycle_length = cursor.getColumnIndex("cycle_length");
                int luteal_length = cursor.getColumnIndex("luteal_length");
                int note = cursor.getColumnIndex("note");
                int mood = cursor.getColumnIndex("mood");
                int pms = cursor.getColumnIndex("pms");
                int headache = cursor.getColumnIndex("headache");
                int symptoms = cursor.getColumnIndex("symptoms");

                // The real id is kept here for the delete below; the returned copy carries -1 as
                // its id.
                int recordIdVal = cursor.getInt(_id);
                period_record = new PeriodRecord(-1, cursor.getInt(start_year), cursor.getInt(start_month),
                        cursor.getInt(start_day), cursor.getInt(end_year), cursor.getInt(end_month), cursor.getInt(end_day),
                        cursor.getInt(ovulation_year), cursor.getInt(ovulation_month), cursor.getInt(ovulation_day),
                        cursor.getInt(period_length), cursor.getInt(cycle_length), cursor.getInt(luteal_length), cursor.getString(note),
                        cursor.getInt(mood), cursor.getInt(pms), cursor.getInt(headache), cursor.getInt(symptoms));
                cursor.close();

                stmt = "delete from period where _id = " + recordIdVal;
                db.execSQL(stmt);

            } else if (cursor != null) {
                cursor.close();
            }
            cropBtn.setEnabled(true);
            AccountPrefs.setDataChanged(mContext, true);

            return period_record;

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deleteAndReturnLastPeriod", e);
            cropBtn.setEnabled(false);
            return null;
        }
    }


    /**
     * Empties both tables with two separate statements and no enclosing transaction, so a failure
     * on the second leaves day records deleted and periods kept. The data-changed flag is cleared
     * rather than set.
     */
    public boolean deleteAllData() {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            String stmt = "delete from day_record";
            db.execSQL(stmt);
            stmt = "delete from period";
            db.execSQL(stmt);
            AccountPrefs.setDataChanged(mContext, false);
            return true;

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deleteAllData", e);
            return false;
        }
    }
}
