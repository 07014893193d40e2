/*
 * Stores PeriodMasterData in the private shared preferences file "master_period_data", one key per
 * field, and exports it as typed JSON. load and refresh both go through loadInto, which falls back
 * to the same defaults that reset applies, so a first run reads the same values as a reset object.
 * save writes every field and then refreshes the widget, reschedules notifications and passes the
 * setup flag to BackupManager2. saveAverages writes only the lengths and averages. toJson reads
 * the PeriodMasterData.get singleton rather than the preferences, so changes made to that object
 * show in the export even when they are not saved.
 */
package period;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.periodlite.WidgetUpdateService;

import app.backup.BackupManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDataManager
{
    /**
     * Resets the object in place and returns it. All date fields become 0, which hasEndData and
     * hasOvulationData treat as absent. The lengths become a 4-day period, a 28-day cycle and a
     * 14-day luteal phase, with 5 fertile days before ovulation and 1 after. These must stay equal
     * to the fallback values loadInto passes to getInt.
     */
    public static PeriodMasterData reset(final PeriodMasterData data) {
        data.year = 0;
        data.month = 0;
        data.day = 0;
        data.endYear = 0;
        data.endMonth = 0;
        data.endDay = 0;
        data.ovulationYear = 0;
        data.ovulationMonth = 0;
        data.ovulationDay = 0;
        data.periodLength = 4;
        data.cycleLength = 28;
        data.lutealLength = 14;
        data.fertileDaysPre = 5;
        data.fertileDaysPost = 1;
        data.setupFinished = false;
        data.autoCalculation = false;
        data.numberOfCycles = 0;
        data.calcPeriodLength = 4;
        data.calcCycleLength = 28;
        data.calcLutealLength = 14;
        data.firstDayOfWeek = 0;
        return data;
    }
    
    /**
     * Overwrites the fields of the given object in place and returns it. If a read throws, the
     * error is logged and the object is still returned: fields read before the failure hold the
     * new values and the rest keep their old ones.
     */
    private static PeriodMasterData loadInto(final Context context, final PeriodMasterData periodMasterData) {
        try {
            // Mode 0 is Context.MODE_PRIVATE; save and saveAverages use the same file name and
            // mode.
            final SharedPreferences sharedPreferences = context.getSharedPreferences("master_period_data", 0);
            periodMasterData.year = sharedPreferences.getInt("year_key", 0);
            periodMasterData.month = sharedPreferences.getInt("month_key", 0);
            periodMasterData.day = sharedPreferences.getInt("day_key", 0);
            periodMasterData.endYear = sharedPreferences.getInt("end_year_key", 0);
            periodMasterData.endMonth = sharedPreferences.getInt("end_month_key", 0);
            periodMasterData.endDay = sharedPreferences.getInt("end_day_key", 0);
            periodMasterData.ovulationYear = sharedPreferences.getInt("ovulation_year_key", 0);
            periodMasterData.ovulationMonth = sharedPreferences.getInt("ovulation_month_key", 0);
            periodMasterData.ovulationDay = sharedPreferences.getInt("ovulation_day_key", 0);
            periodMasterData.periodLength = sharedPreferences.getInt("period_len_key", 4);
            periodMasterData.cycleLength = sharedPreferences.getInt("cycle_len_key", 28);
            periodMasterData.lutealLength = sharedPreferences.getInt("luteal_len_key", 14);
            periodMasterData.fertileDaysPre = sharedPreferences.getInt("fertile_days_pre_ovulation", 5);
            periodMasterData.fertileDaysPost = sharedPreferences.getInt("fertile_days_post_ovulation", 1);
            periodMasterData.setupFinished = sharedPreferences.getBoolean("setup_finished_key", false);
            periodMasterData.autoCalculation = sharedPreferences.getBoolean("auto_calculation_key", false);
            periodMasterData.numberOfCycles = sharedPreferences.getInt("number_of_cycles_key", 0);
            periodMasterData.calcPeriodLength = sharedPreferences.getInt("calc_period_len_key", 4);
            periodMasterData.calcCycleLength = sharedPreferences.getInt("calc_cycle_len_key", 28);
            periodMasterData.calcLutealLength = sharedPreferences.getInt("calc_luteal_len_key", 14);
            periodMasterData.firstDayOfWeek = sharedPreferences.getInt("calendar_first_day_of_week_key", 0);
        }
        catch (Exception ex) {
            Log.e("MasterDataManager", "update period master data", ex);
        }
        return periodMasterData;
    }
    
    /**
     * Copies all 21 fields. Every field is a primitive, so later changes to source do not reach
     * target. Returns target.
     */
    public static PeriodMasterData copy(final PeriodMasterData source, final PeriodMasterData target) {
        target.year = source.year;
        target.month = source.month;
        target.day = source.day;
        target.endYear = source.endYear;
        target.endMonth = source.endMonth;
        target.endDay = source.endDay;
        target.ovulationYear = source.ovulationYear;
        target.ovulationMonth = source.ovulationMonth;
        target.ovulationDay = source.ovulationDay;
        target.periodLength = source.periodLength;
        target.cycleLength = source.cycleLength;
        target.lutealLength = source.lutealLength;
        target.fertileDaysPre = source.fertileDaysPre;
        target.fertileDaysPost = source.fertileDaysPost;
        target.setupFinished = source.setupFinished;
        target.autoCalculation = source.autoCalculation;
        target.numberOfCycles = source.numberOfCycles;
        target.calcPeriodLength = source.calcPeriodLength;
        target.calcCycleLength = source.calcCycleLength;
        target.calcLutealLength = source.calcLutealLength;
        target.firstDayOfWeek = source.firstDayOfWeek;
        return target;
    }
    
    /**
     * Always builds a new object. PeriodMasterData.get calls this only once, so later calls give
     * copies that are separate from the singleton.
     */
    public static PeriodMasterData load(final Context context) {
        return loadInto(context, new PeriodMasterData());
    }
    
    /**
     * Reloads into the caller's own object, so existing references to it, such as the singleton,
     * see the stored values.
     */
    public static PeriodMasterData refresh(final Context context, final PeriodMasterData periodMasterData) {
        return loadInto(context, periodMasterData);
    }
    
    /**
     * Returns false only when something in this sequence throws; the exception is logged.
     */
    public static boolean save(final Context context, final PeriodMasterData periodMasterData) {
        try {
            final SharedPreferences.Editor edit = context.getSharedPreferences("master_period_data", 0).edit();
            edit.putInt("year_key", periodMasterData.year);
            edit.putInt("month_key", periodMasterData.month);
            edit.putInt("day_key", periodMasterData.day);
            edit.putInt("end_year_key", periodMasterData.endYear);
            edit.putInt("end_month_key", periodMasterData.endMonth);
            edit.putInt("end_day_key", periodMasterData.endDay);
            edit.putInt("ovulation_year_key", periodMasterData.ovulationYear);
            edit.putInt("ovulation_month_key", periodMasterData.ovulationMonth);
            edit.putInt("ovulation_day_key", periodMasterData.ovulationDay);
            edit.putInt("period_len_key", periodMasterData.periodLength);
            edit.putInt("cycle_len_key", periodMasterData.cycleLength);
            edit.putInt("luteal_len_key", periodMasterData.lutealLength);
            edit.putInt("fertile_days_pre_ovulation", periodMasterData.fertileDaysPre);
            edit.putInt("fertile_days_post_ovulation", periodMasterData.fertileDaysPost);
            edit.putBoolean("setup_finished_key", periodMasterData.setupFinished);
            edit.putInt("number_of_cycles_key", periodMasterData.numberOfCycles);
            edit.putBoolean("auto_calculation_key", periodMasterData.autoCalculation);
            edit.putInt("calc_period_len_key", periodMasterData.calcPeriodLength);
            edit.putInt("calc_cycle_len_key", periodMasterData.calcCycleLength);
            edit.putInt("calc_luteal_len_key", periodMasterData.calcLutealLength);
            edit.putInt("calendar_first_day_of_week_key", periodMasterData.firstDayOfWeek);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. The widget and notification updates below run after it, so readers in
            // this process already see the new values.
            edit.apply();
            WidgetUpdateService.enqueue(context);
            NotificationScheduler.reschedule();
            // The flag is forwarded on every save, both when it is true and when it is false.
            if (periodMasterData.setupFinished) {
                BackupManager2.setSetupFinished(context, true);
            } else {
                BackupManager2.setSetupFinished(context, false);
            }
            return true;
        }
        catch (Exception e) {
            Log.e("MasterDataManager", "save period master data", e);
            return false;
        }
    }
    
    /**
     * Writes only the three lengths, the cycle count and the three calculated averages, leaving
     * dates, fertile-day counts and both flags as stored.
     */
    public static boolean saveAverages(final Context context, final PeriodMasterData periodMasterData) {
        try {
            final SharedPreferences.Editor edit = context.getSharedPreferences("master_period_data", 0).edit();
            edit.putInt("period_len_key", periodMasterData.periodLength);
            edit.putInt("cycle_len_key", periodMasterData.cycleLength);
            edit.putInt("luteal_len_key", periodMasterData.lutealLength);
            edit.putInt("number_of_cycles_key", periodMasterData.numberOfCycles);
            edit.putInt("calc_period_len_key", periodMasterData.calcPeriodLength);
            edit.putInt("calc_cycle_len_key", periodMasterData.calcCycleLength);
            edit.putInt("calc_luteal_len_key", periodMasterData.calcLutealLength);
            edit.apply();
            // The flag comes from the argument, not from the stored preferences. When
            // autoCalculation is off, the values are written but the widget and notifications are
            // not refreshed.
            if (periodMasterData.autoCalculation) {
                WidgetUpdateService.enqueue(context);
                NotificationScheduler.reschedule();
            }
            return true;
        }
        catch (Exception e) {
            Log.e("MasterDataManager", "saveAvg period data", e);
            return false;
        }
    }
    
    // Each entry is stored as {"type": 1 for int / 2 for boolean, "value": ...}
    public static JSONObject toJson(final Context context) throws JSONException {
        final JSONObject json = new JSONObject();
        // The singleton is loaded from preferences only on first use in the process, and its
        // current fields are exported from then on.
        final PeriodMasterData data = PeriodMasterData.get(context);
        // Keys match the preference keys, so each entry corresponds to one stored value; a
        // cycleLength of 28, for example, becomes "cycle_len_key": {"type": 1, "value": 28}.
        json.put("year_key", new JSONObject().put("type", 1).put("value", data.year));
        json.put("month_key", new JSONObject().put("type", 1).put("value", data.month));
        json.put("day_key", new JSONObject().put("type", 1).put("value", data.day));
        json.put("end_year_key", new JSONObject().put("type", 1).put("value", data.endYear));
        json.put("end_month_key", new JSONObject().put("type", 1).put("value", data.endMonth));
        json.put("end_day_key", new JSONObject().put("type", 1).put("value", data.endDay));
        json.put("ovulation_year_key", new JSONObject().put("type", 1).put("value", data.ovulationYear));
        json.put("ovulation_month_key", new JSONObject().put("type", 1).put("value", data.ovulationMonth));
        json.put("ovulation_day_key", new JSONObject().put("type", 1).put("value", data.ovulationDay));
        json.put("period_len_key", new JSONObject().put("type", 1).put("value", data.periodLength));
        json.put("cycle_len_key", new JSONObject().put("type", 1).put("value", data.cycleLength));
        json.put("luteal_len_key", new JSONObject().put("type", 1).put("value", data.lutealLength));
        json.put("fertile_days_pre_ovulation", new JSONObject().put("type", 1).put("value", data.fertileDaysPre));
        json.put("fertile_days_post_ovulation", new JSONObject().put("type", 1).put("value", data.fertileDaysPost));
        // The two flags are the only type 2 entries.
        json.put("setup_finished_key", new JSONObject().put("type", 2).put("value", data.setupFinished));
        json.put("auto_calculation_key", new JSONObject().put("type", 2).put("value", data.autoCalculation));
        json.put("number_of_cycles_key", new JSONObject().put("type", 1).put("value", data.numberOfCycles));
        json.put("calc_period_len_key", new JSONObject().put("type", 1).put("value", data.calcPeriodLength));
        json.put("calc_cycle_len_key", new JSONObject().put("type", 1).put("value", data.calcCycleLength));
        json.put("calc_luteal_len_key", new JSONObject().put("type", 1).put("value", data.calcLutealLength));
        json.put("calendar_first_day_of_week_key", new JSONObject().put("type", 1).put("value", data.firstDayOfWeek));
        return json;
    }
}
