package period;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import backup.AccountPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads, writes and exports the notification settings in the "notification_settings_data"
 * preferences file. The same key strings appear in all three methods, so renaming one in only one
 * place breaks round-trips between them.
 */
public class NotificationSettingsStore {
    /**
     * Exports the stored settings, each as {"type": n, "value": v}. Type 1 marks an int, 2 a
     * boolean and 3 a string. Texts are exported raw, so an empty value means the built-in label,
     * not a blank message.
     */
    public static JSONObject toJson(Context context) throws JSONException {
        JSONObject root = new JSONObject();
        NotificationSettings settings = NotificationSettingsStore.load(context);
        int type;
        JSONObject valueHolder;

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodNotifOn);
        root.put("period_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLateNotifOn);
        root.put("period_late_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertilNotifOn);
        root.put("fertil_notif_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulationNotifOn);
        root.put("ovulation_notif_key", valueHolder);

        // This is the raw field, which is empty when the localized label is in use.
        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.periodNotifText);
        root.put("period_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.periodLateNotifText);
        root.put("period_late_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.fertilNotifText);
        root.put("fertil_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 3;
        valueHolder.put("type", type).put("value", settings.ovulationNotifText);
        root.put("ovulation_notif_text_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.period1DayOn);
        root.put("period_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.period2DayOn);
        root.put("period_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.period3DayOn);
        root.put("period_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLate1DayOn);
        root.put("period_late_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLate2DayOn);
        root.put("period_late_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.periodLate3DayOn);
        root.put("period_late_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertil1DayOn);
        root.put("fertil_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertil2DayOn);
        root.put("fertil_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.fertil3DayOn);
        root.put("fertil_3day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulation1DayOn);
        root.put("ovulation_1day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulation2DayOn);
        root.put("ovulation_2day_key", valueHolder);

        valueHolder = new JSONObject();
        type = 2;
        valueHolder.put("type", type).put("value", settings.ovulation3DayOn);
        root.put("ovulation_3day_key", valueHolder);

        // Hour and minute are exported as separate ints.
        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodHour);
        root.put("period_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodMin);
        root.put("period_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodLateHour);
        root.put("period_late_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.periodLateMin);
        root.put("period_late_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.fertilHour);
        root.put("fertil_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.fertilMin);
        root.put("fertil_min_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.ovulationHour);
        root.put("ovulation_hour_key", valueHolder);

        valueHolder = new JSONObject();
        type = 1;
        valueHolder.put("type", type).put("value", settings.ovulationMin);
        root.put("ovulation_min_key", valueHolder);

        return root;
    }

    /**
     * These defaults differ from the NotificationSettings initializers. On a fresh install the
     * period reminder is on with its 1-day switch, and the late reminder is on with its 3-day
     * switch. Fertile and ovulation reminders are off, with only their 1-day switch preset. This
     * never returns null. If reading fails, for example a key stored with another type throwing
     * ClassCastException, the fields not yet read keep the class defaults: false, "" and 8:00.
     */
    public static NotificationSettings load(Context context) {
        NotificationSettings settings = new NotificationSettings();
        try {
            SharedPreferences settingsStore = context.getSharedPreferences("notification_settings_data",
                    Context.MODE_PRIVATE);

            settings.periodNotifOn = settingsStore.getBoolean("period_notif_key", true);
            settings.periodLateNotifOn = settingsStore.getBoolean("period_late_notif_key", true);
            settings.fertilNotifOn = settingsStore.getBoolean("fertil_notif_key", false);
            settings.ovulationNotifOn = settingsStore.getBoolean("ovulation_notif_key", false);
            settings.periodNotifText = settingsStore.getString("period_notif_text_key", "");
            settings.periodLateNotifText = settingsStore.getString("period_late_notif_text_key", "");
            settings.fertilNotifText = settingsStore.getString("fertil_notif_text_key", "");
            settings.ovulationNotifText = settingsStore.getString("ovulation_notif_text_key", "");
            settings.period1DayOn = settingsStore.getBoolean("period_1day_key", true);
            settings.period2DayOn = settingsStore.getBoolean("period_2day_key", false);
            settings.period3DayOn = settingsStore.getBoolean("period_3day_key", false);
            settings.periodLate1DayOn = settingsStore.getBoolean("period_late_1day_key", false);
            settings.periodLate2DayOn = settingsStore.getBoolean("period_late_2day_key", false);
            settings.periodLate3DayOn = settingsStore.getBoolean("period_late_3day_key", true);
            settings.fertil1DayOn = settingsStore.getBoolean("fertil_1day_key", true);
            settings.fertil2DayOn = settingsStore.getBoolean("fertil_2day_key", false);
            settings.fertil3DayOn = settingsStore.getBoolean("fertil_3day_key", false);
            settings.ovulation1DayOn = settingsStore.getBoolean("ovulation_1day_key", true);
            settings.ovulation2DayOn = settingsStore.getBoolean("ovulation_2day_key", false);
            settings.ovulation3DayOn = settingsStore.getBoolean("ovulation_3day_key", false);
            settings.periodHour = settingsStore.getInt("period_hour_key", 8);
            settings.periodMin = settingsStore.getInt("period_min_key", 0);
            settings.periodLateHour = settingsStore.getInt("period_late_hour_key", 8);
            settings.periodLateMin = settingsStore.getInt("period_late_min_key", 0);
            settings.fertilHour = settingsStore.getInt("fertil_hour_key", 8);
            settings.fertilMin = settingsStore.getInt("fertil_min_key", 0);
            settings.ovulationHour = settingsStore.getInt("ovulation_hour_key", 8);
            settings.ovulationMin = settingsStore.getInt("ovulation_min_key", 0);
        } catch (Exception e) {
            Log.e("NotificationDataManager", "Load notification data failed!", e);
        }
        return settings;
    }

    /**
     * Writes every field, then calls the scheduler and the backup hook. apply updates memory at
     * once and disk later, so true does not mean the file is written. If rescheduling or the
     * backup call throws, false is returned even though the values are already applied.
     */
    public static boolean save(Context context, NotificationSettings settings) {
        try {
            SharedPreferences settingsStore = context.getSharedPreferences("notification_settings_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsStore.edit();

            editor.putBoolean("period_notif_key", settings.periodNotifOn);
            editor.putBoolean("period_late_notif_key", settings.periodLateNotifOn);
            editor.putBoolean("fertil_notif_key", settings.fertilNotifOn);
            editor.putBoolean("ovulation_notif_key", settings.ovulationNotifOn);
            editor.putString("period_notif_text_key", settings.periodNotifText);
            editor.putString("period_late_notif_text_key", settings.periodLateNotifText);
            editor.putString("fertil_notif_text_key", settings.fertilNotifText);
            editor.putString("ovulation_notif_text_key", settings.ovulationNotifText);
            editor.putBoolean("period_1day_key", settings.period1DayOn);
            editor.putBoolean("period_2day_key", settings.period2DayOn);
            editor.putBoolean("period_3day_key", settings.period3DayOn);
            editor.putBoolean("period_late_1day_key", settings.periodLate1DayOn);
            editor.putBoolean("period_late_2day_key", settings.periodLate2DayOn);
            editor.putBoolean("period_late_3day_key", settings.periodLate3DayOn);
            editor.putBoolean("fertil_1day_key", settings.fertil1DayOn);
            editor.putBoolean("fertil_2day_key", settings.fertil2DayOn);
            editor.putBoolean("fertil_3day_key", settings.fertil3DayOn);
            editor.putBoolean("ovulation_1day_key", settings.ovulation1DayOn);
            editor.putBoolean("ovulation_2day_key", settings.ovulation2DayOn);
            editor.putBoolean("ovulation_3day_key", settings.ovulation3DayOn);
            editor.putInt("period_hour_key", settings.periodHour);
            editor.putInt("period_min_key", settings.periodMin);
            editor.putInt("period_late_hour_key", settings.periodLateHour);
            editor.putInt("period_late_min_key", settings.periodLateMin);
            editor.putInt("fertil_hour_key", settings.fertilHour);
            editor.putInt("fertil_min_key", settings.fertilMin);
            editor.putInt("ovulation_hour_key", settings.ovulationHour);
            editor.putInt("ovulation_min_key", settings.ovulationMin);
            editor.apply();

            // Runs after apply, so any load from the preferences made from here on already sees
            // the new values.
            AlarmScheduler.restartAlarms(settings);
            AccountPrefs.setDataChanged(context, true);
            return true;
        }
        catch (Exception e) {
            Log.e("NotificationDataManager", "Save notification data failed!", e);
            return false;
        }
    }
}
