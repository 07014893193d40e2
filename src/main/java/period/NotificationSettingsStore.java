/*
 * Saves, loads and exports notification preferences using the private SharedPreferences file
 * "notification_settings_data". load reads every key with a built-in default and returns a
 * settings object. save writes the same keys back, then passes the settings to
 * ReminderScheduler.scheduleAlarmsFor and calls AccountPrefs.setDataChanged. toJson exports what
 * load returns, so edits that were never saved do not appear in its output. The same key strings
 * appear in all three methods, so adding or renaming a key means changing each of them.
 */
package period;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.period.NotificationSettings;
import app.period.ReminderScheduler;
import backup.AccountPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsStore {
    /**
     * Builds one JSON entry per stored key, each an object holding a numeric type tag and the
     * value. In this method tag 2 goes with the boolean switches and day options, 3 with the text
     * labels and 1 with the hour and minute integers.
     */
    public static JSONObject toJson(Context context) throws JSONException {
        JSONObject root = new JSONObject();
        // Reads from storage through load, so a failed read exports whatever load could fill plus
        // the new object's defaults.
        NotificationSettings settings = NotificationSettingsStore.load(context);
        int type;
        JSONObject valueHolder;

        // A new holder is needed for each key because root.put keeps a reference. Reusing one
        // holder would leave every key pointing at the last value written.
        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodEnabled);
        root.put("period_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLateEnabled);
        root.put("period_late_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertilityEnabled);
        root.put("fertil_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulationEnabled);
        root.put("ovulation_notif_key", valueHolder);

        // Labels are exported as stored, so an empty string means no custom label was saved.
        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.periodLabel);
        root.put("period_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.periodLateLabel);
        root.put("period_late_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.fertilityLabel);
        root.put("fertil_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.ovulationLabel);
        root.put("ovulation_notif_text_key", valueHolder);

        // The day options follow, three per alert kind, in the same order that load reads them.
        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodFirstOption);
        root.put("period_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodSecondOption);
        root.put("period_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodThirdOption);
        root.put("period_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLateFirstOption);
        root.put("period_late_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLateSecondOption);
        root.put("period_late_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLateThirdOption);
        root.put("period_late_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertilityFirstOption);
        root.put("fertil_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertilitySecondOption);
        root.put("fertil_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertilityThirdOption);
        root.put("fertil_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulationFirstOption);
        root.put("ovulation_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulationSecondOption);
        root.put("ovulation_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulationThirdOption);
        root.put("ovulation_3day_key", valueHolder);

        // Times are exported as separate hour and minute integers, one pair per alert kind.
        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodHour);
        root.put("period_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodMinute);
        root.put("period_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodLateHour);
        root.put("period_late_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodLateMinute);
        root.put("period_late_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.fertilityHour);
        root.put("fertil_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.fertilityMinute);
        root.put("fertil_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.ovulationHour);
        root.put("ovulation_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.ovulationMinute);
        root.put("ovulation_min_key", valueHolder);

        return root;
    }

    /**
     * Never returns null. Any exception is logged and the partly filled object is returned: fields
     * read before the failure are set, and the rest keep their constructor values.
     */
    public static NotificationSettings load(Context context) {
        NotificationSettings settings = new NotificationSettings();
        try {
            SharedPreferences settingsStore = context.getSharedPreferences("notification_settings_data",
                    Context.MODE_PRIVATE);

            // Defaults when a key has never been saved: the period and late-period switches start
            // on, fertility and ovulation start off.
            settings.periodEnabled = settingsStore.getBoolean("period_notif_key", true);
            settings.periodLateEnabled = settingsStore.getBoolean("period_late_notif_key", true);
            settings.fertilityEnabled = settingsStore.getBoolean("fertil_notif_key", false);
            settings.ovulationEnabled = settingsStore.getBoolean("ovulation_notif_key", false);
            // Labels default to an empty string, meaning no custom text.
            settings.periodLabel = settingsStore.getString("period_notif_text_key", "");
            settings.periodLateLabel = settingsStore.getString("period_late_notif_text_key", "");
            settings.fertilityLabel = settingsStore.getString("fertil_notif_text_key", "");
            settings.ovulationLabel = settingsStore.getString("ovulation_notif_text_key", "");
            // The first day option defaults to on for period, fertility and ovulation. The
            // late-period alert defaults to its third option instead.
            settings.periodFirstOption = settingsStore.getBoolean("period_1day_key", true);
            settings.periodSecondOption = settingsStore.getBoolean("period_2day_key", false);
            settings.periodThirdOption = settingsStore.getBoolean("period_3day_key", false);
            settings.periodLateFirstOption = settingsStore.getBoolean("period_late_1day_key", false);
            settings.periodLateSecondOption = settingsStore.getBoolean("period_late_2day_key", false);
            settings.periodLateThirdOption = settingsStore.getBoolean("period_late_3day_key", true);
            settings.fertilityFirstOption = settingsStore.getBoolean("fertil_1day_key", true);
            settings.fertilitySecondOption = settingsStore.getBoolean("fertil_2day_key", false);
            settings.fertilityThirdOption = settingsStore.getBoolean("fertil_3day_key", false);
            settings.ovulationFirstOption = settingsStore.getBoolean("ovulation_1day_key", true);
            settings.ovulationSecondOption = settingsStore.getBoolean("ovulation_2day_key", false);
            settings.ovulationThirdOption = settingsStore.getBoolean("ovulation_3day_key", false);
            // Every reminder time defaults to hour 8, minute 0.
            settings.periodHour = settingsStore.getInt("period_hour_key", 8);
            settings.periodMinute = settingsStore.getInt("period_min_key", 0);
            settings.periodLateHour = settingsStore.getInt("period_late_hour_key", 8);
            settings.periodLateMinute = settingsStore.getInt("period_late_min_key", 0);
            settings.fertilityHour = settingsStore.getInt("fertil_hour_key", 8);
            settings.fertilityMinute = settingsStore.getInt("fertil_min_key", 0);
            settings.ovulationHour = settingsStore.getInt("ovulation_hour_key", 8);
            settings.ovulationMinute = settingsStore.getInt("ovulation_min_key", 0);
        } catch (Exception e) {
            Log.e("NotificationDataManager", "Load notification data failed!", e);
        }
        return settings;
    }

    /**
     * Returns true once the edits are queued and the follow-up calls succeed, and false if
     * anything throws.
     */
    public static boolean save(Context context, NotificationSettings settings) {
        try {
            SharedPreferences settingsStore = context.getSharedPreferences("notification_settings_data",
                    Context.MODE_PRIVATE);
            // All values go through one editor, so they are applied together.
            SharedPreferences.Editor editor = settingsStore.edit();

            // Keys must match those in load and toJson exactly, or saved values are read back as
            // defaults.
            editor.putBoolean("period_notif_key", settings.periodEnabled);
            editor.putBoolean("period_late_notif_key", settings.periodLateEnabled);
            editor.putBoolean("fertil_notif_key", settings.fertilityEnabled);
            editor.putBoolean("ovulation_notif_key", settings.ovulationEnabled);
            editor.putString("period_notif_text_key", settings.periodLabel);
            editor.putString("period_late_notif_text_key", settings.periodLateLabel);
            editor.putString("fertil_notif_text_key", settings.fertilityLabel);
            editor.putString("ovulation_notif_text_key", settings.ovulationLabel);
            editor.putBoolean("period_1day_key", settings.periodFirstOption);
            editor.putBoolean("period_2day_key", settings.periodSecondOption);
            editor.putBoolean("period_3day_key", settings.periodThirdOption);
            editor.putBoolean("period_late_1day_key", settings.periodLateFirstOption);
            editor.putBoolean("period_late_2day_key", settings.periodLateSecondOption);
            editor.putBoolean("period_late_3day_key", settings.periodLateThirdOption);
            editor.putBoolean("fertil_1day_key", settings.fertilityFirstOption);
            editor.putBoolean("fertil_2day_key", settings.fertilitySecondOption);
            editor.putBoolean("fertil_3day_key", settings.fertilityThirdOption);
            editor.putBoolean("ovulation_1day_key", settings.ovulationFirstOption);
            editor.putBoolean("ovulation_2day_key", settings.ovulationSecondOption);
            editor.putBoolean("ovulation_3day_key", settings.ovulationThirdOption);
            editor.putInt("period_hour_key", settings.periodHour);
            editor.putInt("period_min_key", settings.periodMinute);
            editor.putInt("period_late_hour_key", settings.periodLateHour);
            editor.putInt("period_late_min_key", settings.periodLateMinute);
            editor.putInt("fertil_hour_key", settings.fertilityHour);
            editor.putInt("fertil_min_key", settings.fertilityMinute);
            editor.putInt("ovulation_hour_key", settings.ovulationHour);
            editor.putInt("ovulation_min_key", settings.ovulationMinute);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a true result does not mean the file has been written.
            editor.apply();

            // Scheduling uses the settings object passed in, not a fresh read from storage. If
            // this call or the next one throws, the preferences are already applied but the method
            // still returns false.
            ReminderScheduler.scheduleAlarmsFor(settings);
            // Called after every successful write, whether or not any value differs from what was
            // stored before.
            AccountPrefs.setDataChanged(context, true);
            return true;
        }
        catch (Exception e) {
            Log.e("NotificationDataManager", "Save notification data failed!", e);
            return false;
        }
    }
}
