/*
 * Stores day entries and period entries in a local SQLite database with two tables: day_record,
 * unique by calendar day, and period, unique by start date. Every method reaches the database
 * through the static obtainDatabase, so all instances share one writable handle that is opened on
 * first use; that first open also runs onCreate when the file is new. Writes build SQL text from
 * record fields, doubling single quotes in notes, and after a successful change call
 * BackupManager2.markChanged with the stored Context. Reads either hand an open Cursor to the
 * caller or copy one row into a DayRecord or PeriodRecord and close the cursor themselves. Dates
 * are kept as separate year, month and day integers, and encodeDate folds them into one comparable
 * number for the next and previous lookups.
 */
package period;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.backup.BackupManager2;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

/**
 * Each public method catches and logs its own exceptions, so callers see false or null instead.
 * The exceptions are addDayRecord, addPeriodRecord and updatePeriodRecord, which call
 * obtainDatabase before their try block, so a failure to open the database reaches the caller.
 */
public class PeriodDatabase extends SQLiteOpenHelper {
    /**
     * Used only to pass to BackupManager2.markChanged after writes.
     */
    private Context context;

    public PeriodDatabase(Context context) {

        // Database file perioddb at schema version 1; the null argument selects the default cursor
        // factory.
        super(context, "perioddb", null, 1);
        this.context = context;
    }

    // one writable database shared by all helper instances, opened lazily
    private static SQLiteDatabase writableDatabase;
    /**
     * Synchronized so two threads making the first call cannot both open a handle. After the first
     * call the argument is ignored and the cached handle is returned, even when a different helper
     * instance passes itself in.
     */
    static synchronized public SQLiteDatabase obtainDatabase(PeriodDatabase databaseHelper) {
        if (writableDatabase == null) {
            // getWritableDatabase creates the file and calls onCreate when the database does not
            // exist yet, so the tables appear on the first call of any method here.
            writableDatabase = databaseHelper.getWritableDatabase();
        }

        return writableDatabase;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs once per new database file. mood and symptoms are read back as long in
        // getDayRecord, so these INTEGER columns may hold values wider than an int.
        db.execSQL("CREATE TABLE IF NOT EXISTS day_record (" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " year INTEGER, " +
                " month INTEGER, " +
                " day INTEGER, " +
                " note TEXT, " +
                " intercourse INTEGER, " +
                " temperature REAL, " +
                " weight REAL, " +
                " mood INTEGER, " +
                " pms INTEGER, " +
                " symptoms INTEGER, " +
                " headache INTEGER)" );

        // The unique index allows one row per calendar day. addDayRecord relies on it: its insert
        // or replace removes the stored row for that day and inserts the new one, which gets a
        // fresh _id.
        db.execSQL("CREATE UNIQUE INDEX idx_day_record ON day_record (year, month, day)");

        // Each row holds start, end and ovulation dates plus three lengths in days. The _id is
        // what deletePeriod, updatePeriodRecord and the PeriodRecord objects from the lookups
        // refer to.
        db.execSQL("CREATE TABLE IF NOT EXISTS period (" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " start_year INTEGER, " +
                " start_month INTEGER, " +
                " start_day INTEGER, " +
                " end_year INTEGER, " +
                " end_month INTEGER, " +
                " end_day INTEGER, " +
                " ovulation_year INTEGER, " +
                " ovulation_month INTEGER, " +
                " ovulation_day INTEGER, " +
                " period_length INTEGER, " +
                " cycle_length INTEGER, " +
                " luteal_length INTEGER, " +
                " note TEXT, " +
                " mood INTEGER, " +
                " pms INTEGER, " +
                " headache INTEGER, " +
                " symptoms INTEGER)" );

        // At most one period may start on a given day. addPeriodRecord therefore replaces the row
        // with the same start date, and updatePeriodRecord throws inside and returns false if it
        // would move a period onto another's start date.
        db.execSQL("CREATE UNIQUE INDEX idx_period ON period (start_year, start_month, start_day)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Empties both tables but keeps the schema. Because the ids use AUTOINCREMENT, new rows keep
     * numbering above the old ids. The two deletes run without a transaction, so if the second
     * fails, day_record is already empty and the method returns false.
     */
    public boolean deleteAllData() {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            db.execSQL("delete from day_record");
            db.execSQL("delete from period");

            // Unlike the other writers, this passes false as the second argument to markChanged.
            BackupManager2.markChanged(this.context, false);
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deleteAllData", e);
            return false;
        }
    }

    /**
     * Removes the period with the latest start date and returns its contents, or returns null if
     * the table is empty or an error occurs. The callback gets true whenever no exception occurs,
     * including when there was nothing to delete, and false otherwise. It is called before the
     * method returns.
     */
    public PeriodRecord deleteAndReturnLastPeriod(PeriodDeleteCallback callback) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            // Descending start year, month and day with limit 1 picks the newest period; for
            // example, a row starting in month 5 beats one starting in month 3 of the same year.
            Cursor cur = db.rawQuery("select * from period order by start_year desc, start_month desc, start_day desc limit 1",
                    null);

            PeriodRecord record = null;
            if (cur != null && cur.moveToFirst()) {
                // Columns are looked up by name because select * leaves their order to the table
                // schema.
                int colId = cur.getColumnIndex("_id");
                int colStartYear = cur.getColumnIndex("start_year");
                int colStartMonth = cur.getColumnIndex("start_month");
                int colStartDay = cur.getColumnIndex("start_day");
                int colEndYear = cur.getColumnIndex("end_year");
                int colEndMonth = cur.getColumnIndex("end_month");
                int colEndDay = cur.getColumnIndex("end_day");
                int colOvulationYear = cur.getColumnIndex("ovulation_year");
                int colOvulationMonth = cur.getColumnIndex("ovulation_month");
                int colOvulationDay = cur.getColumnIndex("ovulation_day");
                int colPeriodLength = cur.getColumnIndex("period_length");
                int colCycleLength = cur.getColumnIndex("cycle_length");
                int colLutealLength = cur.getColumnIndex("luteal_length");
                int colNote = cur.getColumnIndex("note");
                int colMood = cur.getColumnIndex("mood");
                int colPms = cur.getColumnIndex("pms");
                int colHeadache = cur.getColumnIndex("headache");
                int colSymptoms = cur.getColumnIndex("symptoms");

                int id = cur.getInt(colId);
                int startYear = cur.getInt(colStartYear);
                int startMonth = cur.getInt(colStartMonth);
                int startDay = cur.getInt(colStartDay);
                int endYear = cur.getInt(colEndYear);
                int endMonth = cur.getInt(colEndMonth);
                int endDay = cur.getInt(colEndDay);
                int ovulationYear = cur.getInt(colOvulationYear);
                int ovulationMonth = cur.getInt(colOvulationMonth);
                int ovulationDay = cur.getInt(colOvulationDay);
                int periodLength = cur.getInt(colPeriodLength);
                int cycleLength = cur.getInt(colCycleLength);
                int lutealLength = cur.getInt(colLutealLength);
                String note = cur.getString(colNote);
                int mood = cur.getInt(colMood);
                int pms = cur.getInt(colPms);
                int headache = cur.getInt(colHeadache);
                int symptoms = cur.getInt(colSymptoms);

                // The record gets -1 instead of id because its row is deleted next. Saving it
                // again through addPeriodRecord inserts a row with a new _id anyway, since that
                // method does not write recordId.
                record = new PeriodRecord(-1, startYear, startMonth, startDay, endYear, endMonth, endDay,
                                ovulationYear, ovulationMonth, ovulationDay, periodLength, cycleLength, lutealLength,
                                note, mood, pms, headache, symptoms);
                cur.close();

                // Deleting by the _id just read removes only that row. The id comes from the
                // database as an int, so it is concatenated into the statement directly.
                db.execSQL("delete from period where _id = " + id);
            } else if (cur != null) {
                cur.close();
            }

            callback.onResult(true);

            // Called even when the table was empty and nothing was deleted.
            BackupManager2.markChanged(this.context, true);
            return record;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deleteAndReturnLastPeriod", e);
            callback.onResult(false);
            return null;
        }
    }

    /**
     * Returns true even when no row has that id, because a delete that matches nothing raises no
     * error.
     */
    public boolean deletePeriod(int id) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            db.execSQL("delete from period where _id = " + id);

            BackupManager2.markChanged(this.context, true);

            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "deletePeriod", e);
            return false;
        }
    }

    /**
     * Returns every day row in calendar order as an open Cursor that the caller must close; null
     * means the query threw.
     */
    public Cursor getAllDayRecords() {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            return db.rawQuery("select * from day_record order by year, month, day", null);
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getAllDayRecords", e);
        }

        return null;
    }

    /**
     * Loads period, cycle, luteal data to the master data object
     */
    public boolean loadAveragePeriod(PeriodMasterData master) {
        // Returns true also when the period table is empty, in which case master is left
        // untouched. It returns false only after a logged exception.
        try {
            SQLiteDatabase db = obtainDatabase(this);
            Cursor cur = db.rawQuery("select period_length, cycle_length, luteal_length from period", null);
            if (cur != null && cur.moveToFirst()) {
                // numberOfCycles counts every row, including those whose lengths are rejected
                // below, and it alone decides whether the single-cycle blend applies.
                master.numberOfCycles = cur.getCount();
                // The three fields first hold raw day totals; the division further down turns them
                // into averages.
                master.calcPeriodLength = 0;
                master.calcCycleLength = 0;
                master.calcLutealLength = 0;

                int periodLengthCount = 0;
                int cycleLengthCount = 0;
                int lutealLengthCount = 0;
                // only plausible lengths count toward the averages
                do
                {
                    // Columns are read by position in the select list: 0 is period_length, 1 is
                    // cycle_length, 2 is luteal_length.
                    int value = cur.getInt(0);
                    // Period lengths from 1 to 10 days inclusive are counted, so a stored 0 or 12
                    // is skipped.
                    if (value >= 1  && value <= 10) {
                        master.calcPeriodLength += value;
                        periodLengthCount++;
                    }

                    value = cur.getInt(1);
                    // Cycle lengths from 10 to 55 days inclusive are counted.
                    if (value >= 10  && value <= 55) {
                        master.calcCycleLength += value;
                        cycleLengthCount++;
                    }

                    value = cur.getInt(2);
                    // Luteal lengths from 5 to 28 days inclusive are counted.
                    if (value >= 5  && value <= 28) {
                        master.calcLutealLength += value;
                        lutealLengthCount++;
                    }
                } while (cur.moveToNext());

                // Example with one row of 6, 30 and 13 days: round(10/2)=5, round(58/2)=29 and
                // round(27/2)=14, since Math.round takes 13.5 up. If that row's length is
                // rejected, its count stays 0 and the default alone remains, e.g. (0+4)/1 = 4.
                if (master.numberOfCycles == 1) {
                    // a single cycle is blended with default lengths of 4, 28 and 14 days
                    master.calcPeriodLength = Math.round((master.calcPeriodLength + 4) / (float)(periodLengthCount + 1));
                    master.calcCycleLength = Math.round((master.calcCycleLength + 28) / (float)(cycleLengthCount + 1));
                    master.calcLutealLength = Math.round((master.calcLutealLength + 14) / (float)(lutealLengthCount + 1));
                } else {
                    // Plain rounded mean of the accepted values. Period lengths 5, 6 and 12 keep
                    // only 5 and 6, giving round(11/2f) = 6. If no row passed a filter, the
                    // division is 0/0f, which is NaN, and Math.round of NaN yields 0.
                    master.calcPeriodLength = Math.round(master.calcPeriodLength / (float) periodLengthCount);
                    master.calcCycleLength = Math.round(master.calcCycleLength / (float) cycleLengthCount);
                    master.calcLutealLength = Math.round(master.calcLutealLength / (float) lutealLengthCount);
                }

                // Runs after both branches, so it sees the final rounded averages rather than the
                // raw sums.
                master.clampValues();
            }
            // Also reached when moveToFirst found no rows, so the cursor is closed on that path
            // too.
            if (cur != null) {
                cur.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getAvgPeriodCursor", e);
        }

        return false;
    }

    // encodes a date as a sortable yyyymmdd number
    public static int encodeDate(int year, int month, int day) {
        // Example: month 7 and day 4 of year Y give Y*10000 + 704. Numeric order matches calendar
        // order while month and day stay below 100. getNextPeriod and getPreviousPeriod apply the
        // same formula to the columns in SQL, so the two numbers compare directly.
        return year * 10000 + month * 100 + day;
    }

    /**
     * Returns one month's day rows in day order as an open Cursor for the caller to close, or null
     * on error.
     */
    public Cursor getDayCursor(int year, int month) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            return db.rawQuery("select * from day_record where year = " + year + " and month = " + month +
                    " order by year, month, day", null);
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getDayCursor", e);
        }

        return null;
    }

    /**
     * Does not return null for a missing day: an empty DayRecord for the requested date comes back
     * instead, so null means an exception was logged.
     */
    public DayRecord getDayRecord(int year, int month, int day) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            Cursor cur = db.rawQuery("select * from day_record where year = " + year + " and month = " + month +
                    " and day = " + day + " order by year, month, day", null);
            DayRecord record;

            if (cur != null && cur.moveToFirst()) {
                int colYear = cur.getColumnIndex("year");
                int colMonth = cur.getColumnIndex("month");
                int colDay = cur.getColumnIndex("day");
                int colNote = cur.getColumnIndex("note");
                int colIntercourse = cur.getColumnIndex("intercourse");
                int colTemperature = cur.getColumnIndex("temperature");
                int colWeight = cur.getColumnIndex("weight");
                int colMood = cur.getColumnIndex("mood");
                int colPms = cur.getColumnIndex("pms");
                int colSymptoms = cur.getColumnIndex("symptoms");
                int colHeadache = cur.getColumnIndex("headache");

                int mYear = cur.getInt(colYear);
                int mMonth = cur.getInt(colMonth);
                int mDay = cur.getInt(colDay);
                String mNote = cur.getString(colNote);
                int mIntercourse = cur.getInt(colIntercourse);
                double mTemperature = cur.getDouble(colTemperature);
                double mWeight = cur.getDouble(colWeight);
                // mood and symptoms are read as long, unlike the int fields around them, and
                // passed to the DayRecord constructor in that width.
                long mMood = cur.getLong(colMood);
                int mPms = cur.getInt(colPms);
                long mSymptoms = cur.getLong(colSymptoms);
                int mHeadache = cur.getInt(colHeadache);

                record = new DayRecord(mYear, mMonth, mDay, mNote, mIntercourse, mTemperature, mWeight,
                        mMood, mPms, mSymptoms, mHeadache);
            } else {
                record = new DayRecord(year, month, day);
            }
            if (cur != null) {
                cur.close();
            }

            return record;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getDayCursor", e);
        }
        return null;
    }

    /**
     * Saves one day, replacing any row already stored for the same year, month and day through the
     * unique index. Returns true once the statement succeeds and false after a logged exception.
     */
    public boolean addDayRecord(DayRecord record) {
        SQLiteDatabase db = obtainDatabase(this);
        try {
            db.beginTransaction();

            String note;
            if (record.note != null) {
                // Doubling each single quote keeps the note inside the quoted SQL literal below,
                // so it's becomes it''s. A null note is stored as an empty string, not NULL.
                note = record.note.replace("'", "''");
            } else {
                note = "";
            }
            // insert or replace writes every column, so any field the record leaves at its default
            // overwrites what was stored for that day.
            db.execSQL("insert or replace into day_record(year,month,day,note,intercourse," +
                    "temperature,weight,mood,pms,symptoms,headache)" +
                    " values(" + record.year + "," + record.month + "," + record.day + ",'" +
                    note + "'," + record.intercourse + "," + record.temperature + "," +
                    record.weight + "," + record.mood + "," + record.pms + "," +
                    record.symptoms + "," + record.headache + ")");

            // Marks the transaction for commit. endTransaction in the finally block then commits
            // it, or rolls it back if an exception skipped this line.
            db.setTransactionSuccessful();

            // Runs before the commit in finally. If markChanged throws, the row is still committed
            // because the transaction is already marked successful, yet the method returns false.
            BackupManager2.markChanged(this.context, true);
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addDayRecord", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * Hands out the shared handle. Closing it would leave the static field holding a closed
     * database that every later call here would receive.
     */
    public SQLiteDatabase getDatabase() {
        return obtainDatabase(this);
    }

    /**
     * Returns the periods touching the given year, by start date, as an open Cursor, or null on
     * error. It takes those starting in the year, plus those starting the year before whose end or
     * ovulation falls in it, e.g. a period starting in month 12 and ending in month 1.
     */
    public Cursor getPeriodCursorForYear(int year) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            int prevYear = year - 1;
            Cursor cur = db.rawQuery("select * from period where " +
                            "(start_year = " + year + ") or " +
                            "(start_year = " + prevYear + " and end_year = " + year + ") or " +
                            "(start_year = " + prevYear + " and ovulation_year = " + year + ")" +
                            " order by start_year, start_month, start_day",
                    null);

            return cur;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPeriodCursor", e);
        }

        return null;
    }

    /**
     * With selectAll, every period comes back oldest first; otherwise only the 24 latest come
     * back, newest first, so callers get opposite orders. The caller must close the cursor.
     */
    public Cursor getPeriodsCursor(boolean selectAll) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            Cursor cur;
            if (selectAll) {
                cur = db.rawQuery("select * from period order by start_year, start_month, start_day",
                        null);
            } else {
                cur = db.rawQuery("select * from period order by start_year desc, start_month desc, start_day desc limit 24",
                                null);
            }

            return cur;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPeriodCursor", e);
        }

        return null;
    }

    /**
     * Finds the period whose start comes first after the given day. Because the comparison is
     * strict, a period starting on that very day is excluded. Returns null when none exists or on
     * error.
     */
    public PeriodRecord getNextPeriod(int year, int month, int day) {
        PeriodRecord record = null;

        try {
            int date = encodeDate(year, month, day);

            SQLiteDatabase db = obtainDatabase(this);
            // Repeats encodeDate's formula on the start columns so each start date compares as a
            // single number against date.
            Cursor cur = db.rawQuery("select * from period where (start_year*10000 + start_month*100 + start_day)  > " +
                            date + " order by start_year, start_month, start_day limit 1",
                    null);

            if (cur != null && cur.moveToFirst()) {

                int colId = cur.getColumnIndex("_id");
                int colStartYear = cur.getColumnIndex("start_year");
                int colStartMonth = cur.getColumnIndex("start_month");
                int colStartDay = cur.getColumnIndex("start_day");
                int colEndYear = cur.getColumnIndex("end_year");
                int colEndMonth = cur.getColumnIndex("end_month");
                int colEndDay = cur.getColumnIndex("end_day");
                int colOvulationYear = cur.getColumnIndex("ovulation_year");
                int colOvulationMonth = cur.getColumnIndex("ovulation_month");
                int colOvulationDay = cur.getColumnIndex("ovulation_day");
                int colPeriodLength = cur.getColumnIndex("period_length");
                int colCycleLength = cur.getColumnIndex("cycle_length");
                int colLutealLength = cur.getColumnIndex("luteal_length");
                int colNote = cur.getColumnIndex("note");
                int colMood = cur.getColumnIndex("mood");
                int colPms = cur.getColumnIndex("pms");
                int colHeadache = cur.getColumnIndex("headache");
                int colSymptoms = cur.getColumnIndex("symptoms");

                int id = cur.getInt(colId);
                int startYear = cur.getInt(colStartYear);
                int startMonth = cur.getInt(colStartMonth);
                int startDay = cur.getInt(colStartDay);
                int endYear = cur.getInt(colEndYear);
                int endMonth = cur.getInt(colEndMonth);
                int endDay = cur.getInt(colEndDay);
                int ovulationYear = cur.getInt(colOvulationYear);
                int ovulationMonth = cur.getInt(colOvulationMonth);
                int ovulationDay = cur.getInt(colOvulationDay);
                int periodLength = cur.getInt(colPeriodLength);
                int cycleLength = cur.getInt(colCycleLength);
                int lutealLength = cur.getInt(colLutealLength);
                String note = cur.getString(colNote);
                int mood = cur.getInt(colMood);
                int pms = cur.getInt(colPms);
                int headache = cur.getInt(colHeadache);
                int symptoms = cur.getInt(colSymptoms);

                // Unlike deleteAndReturnLastPeriod, this keeps the real _id, so the record can be
                // passed on to updatePeriodRecord or deletePeriod.
                record = new PeriodRecord(id, startYear, startMonth, startDay, endYear, endMonth, endDay,
                        ovulationYear, ovulationMonth, ovulationDay, periodLength, cycleLength, lutealLength,
                        note, mood, pms, headache, symptoms);

                cur.close();
            } else if (cur != null) {
                cur.close();
            }

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPreviousPeriod", e);
        }

        return record;
    }

    /**
     * Counterpart of getNextPeriod: returns the latest period starting strictly before the given
     * day, using descending order and limit 1, or null when none exists or on error.
     */
    public PeriodRecord getPreviousPeriod(int year, int month, int day) {
        PeriodRecord record = null;
        Cursor cur = null;

        try {
            int date = encodeDate(year, month, day);

            SQLiteDatabase db = obtainDatabase(this);
            cur = db.rawQuery("select * from period where (start_year*10000 + start_month*100 + start_day)  < " +
                    date + " order by start_year desc, start_month desc, start_day desc limit 1",
                    null);

            if (cur != null && cur.moveToFirst()) {

                int colId = cur.getColumnIndex("_id");
                int colStartYear = cur.getColumnIndex("start_year");
                int colStartMonth = cur.getColumnIndex("start_month");
                int colStartDay = cur.getColumnIndex("start_day");
                int colEndYear = cur.getColumnIndex("end_year");
                int colEndMonth = cur.getColumnIndex("end_month");
                int colEndDay = cur.getColumnIndex("end_day");
                int colOvulationYear = cur.getColumnIndex("ovulation_year");
                int colOvulationMonth = cur.getColumnIndex("ovulation_month");
                int colOvulationDay = cur.getColumnIndex("ovulation_day");
                int colPeriodLength = cur.getColumnIndex("period_length");
                int colCycleLength = cur.getColumnIndex("cycle_length");
                int colLutealLength = cur.getColumnIndex("luteal_length");
                int colNote = cur.getColumnIndex("note");
                int colMood = cur.getColumnIndex("mood");
                int colPms = cur.getColumnIndex("pms");
                int colHeadache = cur.getColumnIndex("headache");
                int colSymptoms = cur.getColumnIndex("symptoms");

                int id = cur.getInt(colId);
                int startYear = cur.getInt(colStartYear);
                int startMonth = cur.getInt(colStartMonth);
                int startDay = cur.getInt(colStartDay);
                int endYear = cur.getInt(colEndYear);
                int endMonth = cur.getInt(colEndMonth);
                int endDay = cur.getInt(colEndDay);
                int ovulationYear = cur.getInt(colOvulationYear);
                int ovulationMonth = cur.getInt(colOvulationMonth);
                int ovulationDay = cur.getInt(colOvulationDay);
                int periodLength = cur.getInt(colPeriodLength);
                int cycleLength = cur.getInt(colCycleLength);
                int lutealLength = cur.getInt(colLutealLength);
                String note = cur.getString(colNote);
                int mood = cur.getInt(colMood);
                int pms = cur.getInt(colPms);
                int headache = cur.getInt(colHeadache);
                int symptoms = cur.getInt(colSymptoms);

                record = new PeriodRecord(id, startYear, startMonth, startDay, endYear, endMonth, endDay,
                        ovulationYear, ovulationMonth, ovulationDay, periodLength, cycleLength, lutealLength,
                        note, mood, pms, headache, symptoms);

                cur.close();
            } else if (cur != null) {
                cur.close();
            }

        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "getPreviousPeriod", e);
        } finally {
            // Closes the cursor if an exception struck after the query but before one of the close
            // calls above; on the normal paths it is already closed.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }

        return record;
    }

    /**
     * True when a period starts on exactly that day, which is the unique index key; false when
     * none does or when the query throws. It tells whether addPeriodRecord would replace an
     * existing row.
     */
    public boolean periodExists(int startYear, int startMonth, int startDay) {
        try {
            SQLiteDatabase db = obtainDatabase(this);
            Cursor cur = db.rawQuery("select 1 from period where start_year  = " + startYear +
                            " and start_month  = " + startMonth + " and start_day  = " + startDay,
                            null);
            if (cur != null && cur.moveToFirst()) {
                cur.close();
                return true;
            } else if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "periodExists", e);
        }

        return false;
    }

    /**
     * Inserts a period, or replaces the one starting on the same day. recordId is not written, so
     * the row gets a fresh _id either way, and any id held for a replaced row stops matching.
     */
    public boolean addPeriodRecord(PeriodRecord record) {
        SQLiteDatabase db = obtainDatabase(this);
        try {
            db.beginTransaction();

            // Same quote doubling as in addDayRecord; a null note becomes an empty string.
            String note = record.note != null ? record.note.replace("'", "''") : "";
            db.execSQL("insert or replace into period(start_year,start_month,start_day,end_year," +
                    "end_month,end_day,ovulation_year,ovulation_month,ovulation_day," +
                    "period_length,cycle_length,luteal_length,note,mood,pms,headache,symptoms)" +
                    " values(" + record.startYear + "," + record.startMonth + "," + record.startDay + "," +
                    record.endYear + "," + record.endMonth + "," + record.endDay + "," +
                    record.ovulationYear + "," + record.ovulationMonth + "," + record.ovulationDay + "," +
                    record.periodLength + "," + record.cycleLength + "," + record.lutealLength + ",'" +
                    note + "'," + record.mood + "," + record.pms + "," + record.headache + "," + record.symptoms + ")"
                    );

            // As in addDayRecord, the commit happens in endTransaction in the finally block, and
            // markChanged runs before it.
            db.setTransactionSuccessful();

            BackupManager2.markChanged(this.context, true);
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addPeriodRecord", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return false;
    }

    /**
     * Overwrites every column of the row with record.recordId, start date included. If no row has
     * that id, nothing changes but true is still returned. Moving the start onto another period's
     * start date breaks the unique index; the exception is logged and the transaction rolls back,
     * so false is returned.
     */
    public boolean updatePeriodRecord(PeriodRecord record) {
        SQLiteDatabase db = obtainDatabase(this);
        try {
            db.beginTransaction();

            String note = record.note != null ? record.note.replace("'", "''") : "";
            db.execSQL("update period set start_year = " + record.startYear + "," +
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
                            "note = '" + note + "'," +
                            "mood = " + record.mood + "," +
                            "pms = " + record.pms + "," +
                            "headache = " + record.headache + "," +
                            "symptoms = " + record.symptoms +
                            " where _id = " + record.recordId
            );

            db.setTransactionSuccessful();

            BackupManager2.markChanged(this.context, true);
            return true;
        } catch (Exception e) {
            Log.e("SQLiteOpenHelper", "addPeriodRecord", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        return false;
    }
}
