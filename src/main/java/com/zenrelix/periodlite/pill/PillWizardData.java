/*
 * Holds the contraception reminder settings and moves them between the "birth_control_data"
 * SharedPreferences file, a Parcel and a JSON export. The constructor loads the stored values at
 * once, setters change them only in memory, and saveToPreferences writes them back and marks
 * account data as changed. Dates are stored as single ints (year*10000 + month*100 + day) and the
 * reminder time as hour*100 + minute. The getters split these ints apart again. Lists of allowed
 * day counts, icons and intervals are static, and getActiveDays and getBreakDays fall back to
 * defaults when a stored value is not in the list.
 */
package com.zenrelix.periodlite.pill;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import backup.AccountPrefs;
import app.data.ContraceptionMethod;
import app.data.PatchStatus;
import app.data.PillAlarms;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PillWizardData implements Parcelable
{
    // Data
    private boolean active = false;
    private int contraceptionMethod = 0;
    /**
     * Encoded as year*10000 + month*100 + day. The month is the zero-based Calendar.MONTH value
     * when set from a Calendar. 0 means unset and is replaced with today on load.
     */
    private int startDate = 0;
    private int activeDays = 0;
    private int breakDays = -1; // not set; getBreakDays falls back to the default
    /**
     * Encoded as hour*100 + minute, for example 21:30 is stored as 2130.
     */
    private int reminderTime = 0;
    private int repeatInterval = 0;
    private String title = "";
    private String subTitlePill = "";
    /**
     * Index into getIconResIds. An index past the end falls back to the first icon.
     */
    private int reminderIcon = 0;
    /**
     * Uses the same date encoding as startDate. Read back by getLastConfirmedCalendar.
     */
    private int lastConfirmedDate = 0;
    private boolean takePlacebo = true;
    private boolean notificationsActive = true;
    private String subTitlePatch = "";
    private String subTitleRing = "";
    /**
     * May be null. Saved and parcelled but not included in toJson.
     */
    private String ringtone = null;
    private String ringtoneTitle = null;

    /**
     * Holds the last flag passed to saveToPreferences and is stored under "dirty_data_key".
     */
    private boolean dirtyData = false;

    /**
     * The options are decimal strings, and getActiveDays checks membership by turning the stored
     * int into text. Methods other than these three get null.
     */
    public static List<String> getActiveDayOptions(ContraceptionMethod contraceptionMethod)
    {
        switch (contraceptionMethod)
        {
            case PILL:
                return Arrays.asList(
                        "20",
                        "21",
                        "22",
                        "23",
                        "24",
                        "26",
                        "28",
                        "35",
                        "42",
                        "63",
                        "84"
                );
            case PATCH:
                return Arrays.asList("21");
            case RING:
                return Arrays.asList("21", "28");
            default:
                break;
        }
        return null;
    }

    /**
     * Ignores the method and returns 21 for all of them.
     */
    public static int getDefaultActiveDays(ContraceptionMethod contraceptionMethod)
    {
        return 21;
    }

    /**
     * Returns null for methods other than pill, patch and ring, as getActiveDayOptions does.
     */
    public static List<String> getBreakDayOptions(ContraceptionMethod contraceptionMethod)
    {
        switch (contraceptionMethod)
        {
            case PILL:
                return Arrays.asList("0", "2", "4", "5", "6", "7", "8");
            case PATCH:
                return Arrays.asList("7");
            case RING:
                return Arrays.asList("0", "7");
            default:
                break;
        }
        return null;
    }

    /**
     * Ignores the method and always returns 7.
     */
    public static int getDefaultBreakDays(ContraceptionMethod contraceptionMethod)
    {
        return 7;
    }

    /**
     * Keeps the stored count only if the method allows it. For example, a patch with 28 stored is
     * not in ["21"] and gives 21, and an unset 0 also gives 21.
     */
    public int getActiveDays(ContraceptionMethod contraceptionMethod)
    {
        if(getActiveDayOptions(contraceptionMethod).contains("" + activeDays)) {
            return activeDays;
        } else {
            return getDefaultActiveDays(contraceptionMethod);
        }
    }

    /**
     * The unset value -1 appears in no list, so it yields 7. A pill with 0 stored returns 0,
     * because "0" is a pill option.
     */
    public int getBreakDays(ContraceptionMethod contraceptionMethod)
    {
        if(getBreakDayOptions(contraceptionMethod).contains("" + breakDays)) {
            return breakDays;
        } else {
            return getDefaultBreakDays(contraceptionMethod);
        }
    }

    /**
     * The order matters, because reminderIcon is stored as a position in this list.
     */
    public static List<Integer> getIconResIds() {
        return Arrays.asList(
                R.drawable.ic_stat_pill,
                R.drawable.ic_stat_bandage,
                R.drawable.ic_stat_drug,
                R.drawable.ic_stat_medicine,
                R.drawable.ic_stat_harts,
                R.drawable.ic_stat_heart,
                R.drawable.ic_stat_image_filter_vintage,
                R.drawable.ic_stat_pin,
                R.drawable.ic_stat_social_whatshot,
                R.drawable.ic_stat_medicines2,
                R.drawable.ic_stat_babyface,
                R.drawable.ic_stat_signs,
                R.drawable.ic_stat_24clock,
                R.drawable.ic_stat_flower,
                R.drawable.ic_stat_drinking,
                R.drawable.ic_stat_bear
        );
    }

    /**
     * Offered as decimal strings. The load default of 60 for repeatInterval is one of them.
     */
    public static List<String> getReminderIntervals() {
        return Arrays.asList(
                "5",
                "10",
                "15",
                "30",
                "45",
                "60",
                "90",
                "120"
        );
    }

    /**
     * Exports the stored settings, not this object's in-memory ones. It builds a fresh instance
     * that loads from preferences, and ctx is not used. Each preference key maps to an object of
     * type and value, where ints are tagged 1, booleans 2 and strings 3. The ringtone, ringtone
     * title and dirty flag are not exported.
     */
    public static JSONObject toJson(Context ctx) throws JSONException {
        JSONObject result = new JSONObject();

        PillWizardData data = new PillWizardData();

        // Active flag
        JSONObject value = new JSONObject();
        value.put("type", 2).put("value", data.active);
        result.put("active_key", value);

        // Contraception method
        value = new JSONObject();
        value.put("type", 1).put("value", data.contraceptionMethod);
        result.put("contraception_methode_key", value);

        // Start date
        value = new JSONObject();
        value.put("type", 1).put("value", data.startDate);
        result.put("start_date_key", value);

        // Active days
        value = new JSONObject();
        value.put("type", 1).put("value", data.activeDays);
        result.put("active_days_key", value);

        // Break days
        value = new JSONObject();
        value.put("type", 1).put("value", data.breakDays);
        result.put("break_days_key", value);

        // Reminder time
        value = new JSONObject();
        value.put("type", 1).put("value", data.reminderTime);
        result.put("reminder_time_key", value);

        // Repeat interval
        value = new JSONObject();
        value.put("type", 1).put("value", data.repeatInterval);
        result.put("repeat_interval_key", value);

        // Title
        value = new JSONObject();
        value.put("type", 3).put("value", data.title);
        result.put("title_key", value);

        // Subtitle pill
        value = new JSONObject();
        value.put("type", 3).put("value", data.subTitlePill);
        result.put("sub_title_pill_key", value);

        // Reminder icon
        value = new JSONObject();
        value.put("type", 1).put("value", data.reminderIcon);
        result.put("reminder_icon_key", value);

        // Last confirmed date
        value = new JSONObject();
        value.put("type", 1).put("value", data.lastConfirmedDate);
        result.put("last_confirmed_date_key", value);

        // Take placebo
        value = new JSONObject();
        value.put("type", 2).put("value", data.takePlacebo);
        result.put("take_placebo_key", value);

        // notifications active
        value = new JSONObject();
        value.put("type", 2).put("value", data.notificationsActive);
        result.put("notifications_active_key", value);

        // Subtitle patch
        value = new JSONObject();
        value.put("type", 3).put("value", data.subTitlePatch);
        result.put("sub_title_patch_key", value);

        // Subtitle ring
        value = new JSONObject();
        value.put("type", 3).put("value", data.subTitleRing);
        result.put("sub_title_ring_key", value);

        return result;
    }

    /**
     * Calendar.getInstance uses the default time zone. The month stays zero-based, as in the rest
     * of the date encoding.
     */
    private void setStartDateToToday() {
        Calendar calendar = Calendar.getInstance();

        setStartDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    /**
     * Every new instance starts from the stored preferences, not from the field defaults, unless
     * loading fails.
     */
    public PillWizardData() {
        loadFromPreferences();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. Adding a field
     * means adding it at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.contraceptionMethod);
        dest.writeInt(this.startDate);
        dest.writeInt(this.activeDays);
        dest.writeInt(this.breakDays);
        dest.writeInt(this.reminderTime);
        dest.writeInt(this.repeatInterval);
        dest.writeString(this.title);
        dest.writeString(this.subTitlePill);
        dest.writeInt(this.reminderIcon);
        dest.writeInt(this.lastConfirmedDate);
        dest.writeByte(this.takePlacebo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notificationsActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.subTitlePatch);
        dest.writeString(this.subTitleRing);
        dest.writeString(this.ringtone);
        dest.writeString(this.ringtoneTitle);
        dest.writeByte(this.dirtyData ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Booleans travel as one byte,
     * where any value other than 0 is true.
     */
    protected PillWizardData(Parcel in) {
        this.active = in.readByte() != 0;
        this.contraceptionMethod = in.readInt();
        this.startDate = in.readInt();
        this.activeDays = in.readInt();
        this.breakDays = in.readInt();
        this.reminderTime = in.readInt();
        this.repeatInterval = in.readInt();
        this.title = in.readString();
        this.subTitlePill = in.readString();
        this.reminderIcon = in.readInt();
        this.lastConfirmedDate = in.readInt();
        this.takePlacebo = in.readByte() != 0;
        this.notificationsActive = in.readByte() != 0;
        this.subTitlePatch = in.readString();
        this.subTitleRing = in.readString();
        this.ringtone = in.readString();
        this.ringtoneTitle = in.readString();
        this.dirtyData = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PillWizardData> CREATOR = new Parcelable.Creator<PillWizardData>() {
        @Override
        public PillWizardData createFromParcel(Parcel source) {
            return new PillWizardData(source);
        }

        @Override
        public PillWizardData[] newArray(int size) {
            return new PillWizardData[size];
        }
    };

    public boolean isActive() {
        return active;
    }

    public int getContraceptionMethod() {
        return contraceptionMethod;
    }

    public int getStartDate() {
        return startDate;
    }

    /**
     * Dividing by 10000 drops the four month and day digits.
     */
    public int getStartYear() {
        return startDate/10000;
    }

    /**
     * Returns the month as stored, which is zero-based when it came from a Calendar.
     */
    public int getStartMonth() {
        return (startDate/100) % 100;
    }

    public int getStartDay() {
        return startDate % 100;
    }

    /**
     * For example, 2130 / 100 = 21 and 2130 % 100 = 30.
     */
    public int getReminderHour() {
        return reminderTime/100;
    }

    public int getReminderMinute() {
        return reminderTime % 100;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each method keeps its own subtitle. Method ids that map to no known case use the pill
     * subtitle.
     */
    public String getSubTitle() {
        ContraceptionMethod pillSetting = ContraceptionMethod.fromId(contraceptionMethod);
        switch (pillSetting)
        {
            case PILL:
                return subTitlePill;
            case PATCH:
                return subTitlePatch;
            case RING:
                return subTitleRing;
            default:
                return subTitlePill;
        }
    }

    /**
     * Only the pill gets the "pill taken" label. Every other method uses the generic done label.
     */
    public int getTakenLabelResId() {
        ContraceptionMethod pillSetting = ContraceptionMethod.fromId(contraceptionMethod);
        switch (pillSetting)
        {
            case PILL:
                return R.string.pill_taken_label;
            default:
                return R.string.done_label;
        }
    }

    /**
     * An index at or beyond the list size returns the first icon instead of failing.
     */
    public int getReminderIconResId() {
        List<Integer> reminderIconResIds = getIconResIds();
        if(reminderIconResIds.size() > reminderIcon) {
            return reminderIconResIds.get(reminderIcon);
        } else {
            return reminderIconResIds.get(0);
        }
    }

    /**
     * The stored month is zero-based, which is what the GregorianCalendar constructor expects, so
     * the date comes back as it was stored.
     */
    public Calendar getLastConfirmedCalendar() {
        int year = lastConfirmedDate /10000;
        int month = (lastConfirmedDate /100) % 100;
        int day = lastConfirmedDate % 100;
        return new GregorianCalendar(year, month, day);
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getRingtoneTitle() {
        return ringtoneTitle;
    }

    /**
     * Fills the method-specific message resource with today's date, including the year, in the
     * device's date format.
     */
    public String getFormattedMessage() {
        Context context = PeriodApp.getInstance();
        String firstPart = String.format(
                context.getResources().getString(getMessageResId()),
                DateUtils.formatDateTime(
                        context,
                        Calendar.getInstance().getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                )
        );
        return firstPart;
    }

    /**
     * For a patch, week 1 gives the "on" message, week 4 the "off" message and any other week the
     * "replace" message. For a ring, a day number of 0 or more means "on" and a negative one means
     * "off". A pill, any other method or an unknown id gives the pill message.
     */
    private int getMessageResId() {
        ContraceptionMethod contraceptionMethod = ContraceptionMethod.fromId(
                this.contraceptionMethod
        );
        if(contraceptionMethod != null)
        {
            switch (contraceptionMethod)
            {
                case PATCH:
                {
                    PatchStatus patchStatus = PillAlarms.getPatchDayInfo(this);
                    if(patchStatus.getWeek() == 1) {
                        return R.string.patch_message_on;
                    } else if(patchStatus.getWeek() == 4) {
                        return R.string.patch_message_off;
                    } else {
                        return R.string.patch_message_replace;
                    }
                }
                case RING:
                {
                    if(PillAlarms.getRingDayInfo(this).getDayNumber() >= 0) {
                        return R.string.ring_message_on;
                    } else {
                        return R.string.ring_message_off;
                    }
                }
                default:
                    break;
            }
        }
        return R.string.pill_message;
    }

    /**
     * Reminders fire only when the plan is active and notifications are switched on.
     */
    public boolean isReminderEnabled() {
        return active && notificationsActive;
    }

    public boolean isNotificationsActive() {
        return notificationsActive;
    }

    public boolean isTakePlacebo() {
        return takePlacebo;
    }

    public boolean isDirtyData() {
        return dirtyData;
    }

    /**
     * Missing keys get the defaults below. The string defaults come from resources. On any
     * exception the failure is logged and fields not yet read keep their earlier values.
     */
    public void loadFromPreferences() {
        SharedPreferences sharedPrefs;

        try {
            Context context = PeriodApp.getInstance();

            sharedPrefs = context.getSharedPreferences("birth_control_data", Context.MODE_PRIVATE);
            contraceptionMethod = sharedPrefs.getInt("contraception_methode_key", 0);
            startDate = sharedPrefs.getInt("start_date_key", 0);
            if (startDate == 0) {
                // Today is only set in memory and is not written until saveToPreferences runs.
                setStartDateToToday();
            }
            active = sharedPrefs.getBoolean("active_key", false);
            activeDays = sharedPrefs.getInt("active_days_key", 0);
            breakDays = sharedPrefs.getInt("break_days_key", -1); // not set; getBreakDays falls back to the default
            // 900 decodes as hour 9, minute 0.
            reminderTime = sharedPrefs.getInt("reminder_time_key", 900);
            repeatInterval = sharedPrefs.getInt("repeat_interval_key", 60);
            title = sharedPrefs.getString("title_key", context.getString(R.string.reminder_title));
            subTitlePill = sharedPrefs.getString("sub_title_pill_key", context.getString(R.string.reminder_subtitle_pill));
            reminderIcon = sharedPrefs.getInt("reminder_icon_key", 0);
            lastConfirmedDate = sharedPrefs.getInt("last_confirmed_date_key", 0);
            takePlacebo = sharedPrefs.getBoolean("take_placebo_key", true);
            notificationsActive = sharedPrefs.getBoolean("notifications_active_key", true);
            subTitlePatch = sharedPrefs.getString("sub_title_patch_key", context.getString(R.string.reminder_subtitle_patch));
            subTitleRing = sharedPrefs.getString("sub_title_ring_key", context.getString(R.string.reminder_subtitle_ring));
            ringtone = sharedPrefs.getString("ringtone_key", null);
            ringtoneTitle = sharedPrefs.getString("ringtone_title_key", null);
            dirtyData = sharedPrefs.getBoolean("dirty_data_key", false);
        } catch (Exception e) {
            Log.e("PillWizardData", "readFromPreferences", e);
        }
    }

    /**
     * Writes every field, including the ringtone, and returns false only if an exception was
     * caught and logged.
     */
    public boolean saveToPreferences(boolean dirty)
    {
        try {
            SharedPreferences sharedPrefs;
            Context context = PeriodApp.getInstance();

            sharedPrefs = context.getSharedPreferences("birth_control_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("contraception_methode_key", contraceptionMethod);
            editor.putInt("start_date_key", startDate);
            editor.putBoolean("active_key", active);
            editor.putInt("active_days_key", activeDays);
            editor.putInt("break_days_key", breakDays);
            editor.putInt("reminder_time_key", reminderTime);
            editor.putInt("repeat_interval_key", repeatInterval);
            editor.putString("title_key", title);
            editor.putString("sub_title_pill_key", subTitlePill);
            editor.putInt("reminder_icon_key", reminderIcon);
            editor.putInt("last_confirmed_date_key", lastConfirmedDate);
            editor.putBoolean("take_placebo_key", takePlacebo);
            editor.putBoolean("notifications_active_key", notificationsActive);
            editor.putString("sub_title_patch_key", subTitlePatch);
            editor.putString("sub_title_ring_key", subTitleRing);
            editor.putString("ringtone_key", ringtone);
            editor.putString("ringtone_title_key", ringtoneTitle);
            // The in-memory flag is updated before writing, so isDirtyData matches what was saved.
            dirtyData = dirty;
            editor.putBoolean("dirty_data_key", dirty);
            // apply commits to memory at once and writes to disk in the background. A true result
            // therefore does not mean the disk write has finished.
            editor.apply();

            // Runs after every save, whether or not any value actually changed.
            AccountPrefs.setDataChanged(context, true);
            return true;
        } catch (Exception e) {
            Log.e("PillWizardData", "saveToPreferences", e);
            return false;
        }
    }

    /**
     * Changes memory only and writes nothing to preferences. Unlike the load defaults, the strings
     * become null here. 15*60 = 900 gives the same 9:00 reminder time as the load default.
     */
    public void reset()
    {
        active = false;
        contraceptionMethod = 0;
        startDate = 0;
        activeDays = 0;
        breakDays = -1; // not set; getBreakDays falls back to the default
        reminderTime = 15*60;
        repeatInterval = 60;
        title = null;
        subTitlePill = null;
        reminderIcon = 0;
        lastConfirmedDate = 0;
        takePlacebo = true;
        notificationsActive = true;
        subTitlePatch = null;
        subTitleRing = null;
        ringtone = null;
        ringtoneTitle = null;
        dirtyData = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setContraceptionMethod(int contraceptionMethod) {
        this.contraceptionMethod = contraceptionMethod;
    }

    /**
     * Month and day must each stay below 100, or the getters split the int wrongly. Pass
     * Calendar.MONTH to stay consistent with setStartDateToToday.
     */
    public void setStartDate(int year, int month, int date) {
        this.startDate = year * 10000 + month * 100 + date;
    }

    public void setActiveDays(int activeDays) {
        this.activeDays = activeDays;
    }

    public void setBreakDays(int breakDays) {
        this.breakDays = breakDays;
    }

    /**
     * For example, hour 7 and minute 5 are stored as 705.
     */
    public void setReminderTime(int hour, int minute) {
        this.reminderTime = hour * 100 + minute;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes the subtitle of the current method, so setContraceptionMethod has to be called first
     * when both change.
     */
    public void setSubTitle(String subTitle) {
        ContraceptionMethod pillSetting = ContraceptionMethod.fromId(contraceptionMethod);
        switch (pillSetting)
        {
            case PILL:
                this.subTitlePill = subTitle;
                break;
            case PATCH:
                subTitlePatch = subTitle;
                break;
            case RING:
                subTitleRing = subTitle;
                break;
            default:
                this.subTitlePill = subTitle;
                break;
        }
    }

    public void setReminderIcon(int reminderIcon) {
        this.reminderIcon = reminderIcon;
    }

    public void setLastConfirmedDate(int lastConfirmedDate) {
        this.lastConfirmedDate = lastConfirmedDate;
    }

    /**
     * Uses the same encoding as startDate with the zero-based month, so getLastConfirmedCalendar
     * rebuilds the same day.
     */
    public void setLastConfirmedCalendar(Calendar calendar) {
        setLastConfirmedDate(
                calendar.get(Calendar.YEAR) * 10000 +
                        calendar.get(Calendar.MONTH) * 100 +
                        calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setTakePlacebo(boolean takePlacebo) {
        this.takePlacebo = takePlacebo;
    }

    public void setNotificationsActive(boolean notificationsActive) {
        this.notificationsActive = notificationsActive;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setRingtoneTitle(String ringtoneTitle) {
        this.ringtoneTitle = ringtoneTitle;
    }
}
