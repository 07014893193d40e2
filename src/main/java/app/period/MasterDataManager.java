/*
 * Persists the cycle fields of a CycleInfo to the "master_period_data" preferences and reads them
 * back. save writes all twenty-one fields and then refreshes the widget, reschedules reminders and
 * turns backup on or off. saveAverages writes only the length values. loadInto and its two
 * wrappers read every key with a default. toJson uses the same key names as the preferences, so an
 * exported object maps one-to-one onto stored keys. reset and the read defaults use the same
 * numbers, so a reset object matches what a load returns from empty preferences.
 */
package app.period;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import backup.AccountPrefs;

import com.zenrelix.periodlite.WidgetUpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MasterDataManager {

    /**
     * Copies all twenty-one fields from source onto dest and returns dest itself, so the call can
     * be chained; a null argument throws NullPointerException.
     */
    public static CycleInfo copyMasterData(CycleInfo source, CycleInfo dest) {
        dest.startYear = source.startYear;
        dest.startMonth = source.startMonth;
        dest.startDay = source.startDay;
        dest.loggedPeriodYear = source.loggedPeriodYear;
        dest.loggedPeriodMonth = source.loggedPeriodMonth;
        dest.loggedPeriodDay = source.loggedPeriodDay;
        dest.loggedOvulationYear = source.loggedOvulationYear;
        dest.loggedOvulationMonth = source.loggedOvulationMonth;
        dest.loggedOvulationDay = source.loggedOvulationDay;
        dest.periodLength = source.periodLength;
        dest.cycleLength = source.cycleLength;
        dest.lutealLength = source.lutealLength;
        dest.fertileStartOffset = source.fertileStartOffset;
        dest.fertileEndOffset = source.fertileEndOffset;
        dest.isDerived = source.isDerived;
        dest.useCustomLengths = source.useCustomLengths;
        dest.ovulationOffset = source.ovulationOffset;
        dest.periodLengthSetting = source.periodLengthSetting;
        dest.cycleLengthSetting = source.cycleLengthSetting;
        dest.lutealLengthSetting = source.lutealLengthSetting;
        dest.extraValue = source.extraValue;
        return dest;
    }

    /**
     * Builds one entry per stored field, keyed exactly as in the preferences, and reads from
     * CycleInfo.getInstance rather than from a fresh load. Each value is wrapped with a type tag:
     * a cycle length of 28 becomes "cycle_len_key": {"type": 1, "value": 28}, and a true flag
     * becomes {"type": 2, "value": true}.
     */
    public static JSONObject toJson(Context ctx) throws JSONException {
        final int JSON_INT = 1;
        final int JSON_BOOLEAN = 2;

        JSONObject json = new JSONObject();
        CycleInfo info = CycleInfo.getInstance(ctx);
        JSONObject number = new JSONObject();
        // put returns the object it was called on, so the chained call adds both type and value to
        // the same wrapper.
        number.put("type", JSON_INT).put("value", info.startYear);
        json.put("year_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.startMonth);
        json.put("month_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.startDay);
        json.put("day_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedPeriodYear);
        json.put("end_year_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedPeriodMonth);
        json.put("end_month_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedPeriodDay);
        json.put("end_day_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedOvulationYear);
        json.put("ovulation_year_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedOvulationMonth);
        json.put("ovulation_month_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.loggedOvulationDay);
        json.put("ovulation_day_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.periodLength);
        json.put("period_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.cycleLength);
        json.put("cycle_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.lutealLength);
        json.put("luteal_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.fertileStartOffset);
        json.put("fertile_days_pre_ovulation", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.fertileEndOffset);
        json.put("fertile_days_post_ovulation", number);

        number = new JSONObject();
        // Only two fields are booleans and carry type 2; all others are ints with type 1.
        number.put("type", JSON_BOOLEAN).put("value", info.isDerived);
        json.put("setup_finished_key", number);

        number = new JSONObject();
        number.put("type", JSON_BOOLEAN).put("value", info.useCustomLengths);
        json.put("auto_calculation_key", number);

        number = new JSONObject();
        // Field and key names do not match for several entries, such as ovulationOffset under
        // number_of_cycles_key and extraValue under calendar_first_day_of_week_key. save and
        // loadInto use the same pairing, so any change must be made in all three places together.
        number.put("type", JSON_INT).put("value", info.ovulationOffset);
        json.put("number_of_cycles_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.periodLengthSetting);
        json.put("calc_period_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.cycleLengthSetting);
        json.put("calc_cycle_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.lutealLengthSetting);
        json.put("calc_luteal_len_key", number);

        number = new JSONObject();
        number.put("type", JSON_INT).put("value", info.extraValue);
        json.put("calendar_first_day_of_week_key", number);
        return json;
    }

    /**
     * Returns a new CycleInfo filled from preferences, separate from the object
     * CycleInfo.getInstance returns.
     */
    public static CycleInfo load(Context context) {
        CycleInfo info = new CycleInfo();
        loadInto(context, info);
        return info;
    }

    /**
     * Sets every field back to its starting value in place and returns the same object. Dates go
     * to 0, lengths to 4, 28 and 14, and fertile offsets to 5 and 1, the same values loadInto uses
     * for missing keys. Nothing is written to preferences.
     */
    public static CycleInfo reset(CycleInfo info) {
        info.startYear = 0;
        info.startMonth = 0;
        info.startDay = 0;
        info.loggedPeriodYear = 0;
        info.loggedPeriodMonth = 0;
        info.loggedPeriodDay = 0;
        info.loggedOvulationYear = 0;
        info.loggedOvulationMonth = 0;
        info.loggedOvulationDay = 0;
        info.periodLength = 4;
        info.cycleLength = 28;
        info.lutealLength = 14;
        info.fertileStartOffset = 5;
        info.fertileEndOffset = 1;
        info.isDerived = false;
        info.useCustomLengths = false;
        info.ovulationOffset = 0;
        info.periodLengthSetting = 4;
        info.cycleLengthSetting = 28;
        info.lutealLengthSetting = 14;
        info.extraValue = 0;
        return info;
    }

    /**
     * Writes every field, then refreshes the widget, reschedules all reminder alarms and makes
     * backup follow isDerived. Returns false only if one of these steps throws. apply writes to
     * disk in the background and reports no failure, so true does not prove the data reached
     * storage.
     */
    public static boolean save(Context context, CycleInfo info) {
        boolean ret = true;
        try {
            SharedPreferences rem = context.getSharedPreferences("master_period_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rem.edit();
            ed.putInt("year_key", info.startYear);
            ed.putInt("month_key", info.startMonth);
            ed.putInt("day_key", info.startDay);
            ed.putInt("end_year_key", info.loggedPeriodYear);
            ed.putInt("end_month_key", info.loggedPeriodMonth);
            ed.putInt("end_day_key", info.loggedPeriodDay);
            ed.putInt("ovulation_year_key", info.loggedOvulationYear);
            ed.putInt("ovulation_month_key", info.loggedOvulationMonth);
            ed.putInt("ovulation_day_key", info.loggedOvulationDay);
            ed.putInt("period_len_key", info.periodLength);
            ed.putInt("cycle_len_key", info.cycleLength);
            ed.putInt("luteal_len_key", info.lutealLength);
            ed.putInt("fertile_days_pre_ovulation", info.fertileStartOffset);
            ed.putInt("fertile_days_post_ovulation", info.fertileEndOffset);
            ed.putBoolean("setup_finished_key", info.isDerived);
            ed.putInt("number_of_cycles_key", info.ovulationOffset);
            ed.putBoolean("auto_calculation_key", info.useCustomLengths);
            ed.putInt("calc_period_len_key", info.periodLengthSetting);
            ed.putInt("calc_cycle_len_key", info.cycleLengthSetting);
            ed.putInt("calc_luteal_len_key", info.lutealLengthSetting);
            ed.putInt("calendar_first_day_of_week_key", info.extraValue);
            // apply makes the new values visible at once to later reads of these preferences in
            // this process, before the follow-up steps below run.
            ed.apply();
            WidgetUpdateService.enqueueWork(context);
            ReminderScheduler.scheduleAllAlarms();
            // Backup is enabled exactly when isDerived is true, and disabled otherwise, on every
            // save.
            if (info.isDerived) {
                AccountPrefs.setBackupEnabled(context, true);
            } else {
                AccountPrefs.setBackupEnabled(context, false);
            }
        } catch (Exception e) {
            Log.e("MasterDataManager", "save period master data", e);
            ret = false;
        }
        return ret;
    }

    /**
     * Writes only the seven length-related keys, leaving dates, fertile offsets, flags and
     * extraValue as stored. The widget and alarms are refreshed only when the passed info has
     * useCustomLengths set; the stored flag is not consulted, and backup is not touched.
     */
    public static boolean saveAverages(Context context, CycleInfo info) {
        boolean ret = true;
        try {
            SharedPreferences period = context.getSharedPreferences("master_period_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = period.edit();
            ed.putInt("period_len_key", info.periodLength);
            ed.putInt("cycle_len_key", info.cycleLength);
            ed.putInt("luteal_len_key", info.lutealLength);
            ed.putInt("number_of_cycles_key", info.ovulationOffset);
            ed.putInt("calc_period_len_key", info.periodLengthSetting);
            ed.putInt("calc_cycle_len_key", info.cycleLengthSetting);
            ed.putInt("calc_luteal_len_key", info.lutealLengthSetting);
            ed.apply();
            if (info.useCustomLengths) {
                WidgetUpdateService.enqueueWork(context);
                ReminderScheduler.scheduleAllAlarms();
            }
        } catch (Exception e) {
            Log.e("MasterDataManager", "saveAvg period data", e);
            ret = false;
        }
        return ret;
    }

    /**
     * Reads each key into info, with a default for a missing key; for example, cycle_len_key falls
     * back to 28. If a read throws, such as getInt on a key holding another type, fields read
     * before it keep their new values and the rest keep their old ones. The error is logged and
     * info is still returned.
     */
    private static CycleInfo loadInto(Context context, CycleInfo info) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("master_period_data", Context.MODE_PRIVATE);
            info.startYear = prefs.getInt("year_key", 0);
            info.startMonth = prefs.getInt("month_key", 0);
            info.startDay = prefs.getInt("day_key", 0);
            info.loggedPeriodYear = prefs.getInt("end_year_key", 0);
            info.loggedPeriodMonth = prefs.getInt("end_month_key", 0);
            info.loggedPeriodDay = prefs.getInt("end_day_key", 0);
            info.loggedOvulationYear = prefs.getInt("ovulation_year_key", 0);
            info.loggedOvulationMonth = prefs.getInt("ovulation_month_key", 0);
            info.loggedOvulationDay = prefs.getInt("ovulation_day_key", 0);
            info.periodLength = prefs.getInt("period_len_key", 4);
            info.cycleLength = prefs.getInt("cycle_len_key", 28);
            info.lutealLength = prefs.getInt("luteal_len_key", 14);
            info.fertileStartOffset = prefs.getInt("fertile_days_pre_ovulation", 5);
            info.fertileEndOffset = prefs.getInt("fertile_days_post_ovulation", 1);
            info.isDerived = prefs.getBoolean("setup_finished_key", false);
            info.useCustomLengths = prefs.getBoolean("auto_calculation_key", false);
            info.ovulationOffset = prefs.getInt("number_of_cycles_key", 0);
            info.periodLengthSetting = prefs.getInt("calc_period_len_key", 4);
            info.cycleLengthSetting = prefs.getInt("calc_cycle_len_key", 28);
            info.lutealLengthSetting = prefs.getInt("calc_luteal_len_key", 14);
            info.extraValue = prefs.getInt("calendar_first_day_of_week_key", 0);
        } catch (Exception e) {
            Log.e("MasterDataManager", "update period master data", e);
        }
        return info;
    }

    /**
     * Fills and returns the caller's own object instead of creating one, so existing references to
     * it see the new values.
     */
    public static CycleInfo loadMasterData(Context context, CycleInfo info) {
        return loadInto(context, info);
    }
}
