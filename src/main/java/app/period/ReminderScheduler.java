/*
 * Schedules, cancels and delivers cycle reminders through AlarmManager using two-digit alarm IDs.
 * The tens digit picks the type (1 period, 2 fertility, 3 ovulation, 4 late period) and the units
 * digit, 1 to 3, picks the option and its day offset. scheduleAlarmsFor cancels all twelve IDs,
 * then lets each enabled type's helper compute dates from CycleInfo and call scheduleAlarm.
 * handleAlarmIntent decodes an ID from an intent extra, rechecks the stored settings and builds
 * the text that showNotification posts.
 */
package app.period;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrelix.periodlite.AlarmReceiver;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.StartActivity;

import java.util.Calendar;

import period.NotificationSettingsStore;
import period.OrdinalFormatter;

/**
Handles all the alarm tricks
 */
public abstract class ReminderScheduler {

    private static final String LOG_TAG = "NotificationMng";

    /**
     * Cancelling an ID that was never set does nothing; failures are only logged.
     */
    public static void cancelAlarms(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Tens 10 to 40 plus units 1 to 3 give the twelve IDs 11-13, 21-23, 31-33 and 41-43.
            for (int i=10; i<50; i+=10) {
                for (int id = 1; id < 4; id++) {
                    int alramIdToStop = i + id;
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    intent.putExtra("period_alarm_id_key", alramIdToStop);
                    // The data URI and request code must equal those used in scheduleAlarm,
                    // because PendingIntent matching compares them, while the extra set above
                    // takes no part in the match.
                    intent.setData(
                            Uri.withAppendedPath(Uri.parse("example.reminders.alarm://alarm/id/"),
                                    String.valueOf(alramIdToStop)));
                    PendingIntent sender;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sender = PendingIntent.getBroadcast(context, alramIdToStop, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(context, alramIdToStop, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    am.cancel(sender);
                }                
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "stopAlarm", e);
        }
    }

    /**
     * Sets a one-shot wake-up alarm at an absolute wall-clock time in epoch milliseconds. Returns
     * false for a code or time of zero or less, or if a platform call throws, and true once
     * AlarmManager has accepted it. Setting the same code again replaces its earlier alarm because
     * the PendingIntent matches. The helpers below ignore this result.
     */
    public static boolean scheduleAlarm(int alarmCode, long time) {
        if (alarmCode <= 0 || time <= 0) {
            return false;
        }
        try {
            Context context = PeriodApp.getInstance();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int id = alarmCode;
            
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setData(
                    Uri.withAppendedPath(Uri.parse("example.reminders.alarm://alarm/id/"),
                            String.valueOf(id))); // for unique PendingIntent
            intent.putExtra("period_alarm_id_key", alarmCode);
            PendingIntent sender;

            // FLAG_IMMUTABLE exists only from API 23; FLAG_UPDATE_CURRENT makes an existing
            // matching PendingIntent take this intent's extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Below API 23 setExact is used, and API 23 to 30 use setExactAndAllowWhileIdle so the
            // alarm can fire during Doze. From API 31, exact alarms need a permission the user can
            // refuse; without it the code falls back to setAndAllowWhileIdle, which the system may
            // deliver later than requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
                }
            }           

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "scheduleAlarm", e);
        }
        return false;
    }

    /**
     * Posts the given text on "channel_02" and returns true, or returns false without posting when
     * the text is null or empty or any step throws. The notification ID is also the content
     * PendingIntent's request code, so each ID opens StartActivity with its own intent.
     */
    public static boolean showNotification(Context context, String notificationString, int notificationId) {
        try {
            if (TextUtils.isEmpty(notificationString)) {
                return false;
            }
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent i = new Intent(context, StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("period_alarm_id_key", notificationId);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, i,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            Resources res = context.getResources();

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // From Android 8.0 the channel's own sound setting wins, and setSound here has no
            // effect.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "channel_02")
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.drawable.ic_period_notification)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_appicon))
                            .setTicker(res.getString(R.string.app_name))
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setColor(context.getResources().getColor(R.color.facebook_red))
                            .setSound(soundUri)
                            .setContentTitle(res.getString(R.string.app_name))
                            .setContentText(notificationString);

            mNotificationManager.notify(notificationId, mBuilder.build());

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "setNotification", e);
        }
        return false;
    }

    /**
     * Returns false, posting nothing, when no type is enabled, the ID extra is missing or 0, the
     * ID's type is disabled, or the ID lies outside 11-19, 21-29, 31-39 and 41-49. The bounds are
     * exclusive, so 10, 20, 30, 40 and anything from 50 up reach the final else. Settings are
     * reloaded from storage, so a type whose stored setting is off when the alarm fires stays
     * silent.
     */
    public static boolean handleAlarmIntent(Intent intent) {

        int alarm_type = 0;
        int alarmId = 0;

        PeriodApp app = PeriodApp.getInstance();
        NotificationSettings settings = NotificationSettingsStore.load(app);

        if (!settings.isAnyActive()) {
            return false;
        }

        alarmId = intent.getIntExtra("period_alarm_id_key", 0);

        if (alarmId == 0) {
            return false;
        }

        String text = "";
        boolean dayEnumeration = true;
        if (alarmId > 10 && alarmId < 20) {
            if (!settings.isPeriodActive()) {
                return false;
            }
            dayEnumeration = true;
            // The units digit is the day count: 13 % 10 = 3, and each other branch removes its own
            // tens, for example 22 % 20 = 2.
            alarm_type = alarmId % 10;
            text = settings.getPeriodLabel();
        }
        else if (alarmId > 20 && alarmId < 30) {
            if (!settings.isFertilityActive()) {
                return false;
            }
            dayEnumeration = true;
            alarm_type = alarmId % 20;
            text = settings.getFertilityLabel();
        }
        else if (alarmId > 30 && alarmId < 40) {
            if (!settings.isOvulationActive()) {
                return false;
            }
            dayEnumeration = true;
            alarm_type = alarmId % 30;
            text = settings.getOvulationLabel();
        }
        else if (alarmId > 40 && alarmId < 50) {
            if (!settings.isPeriodLateActive()) {
                return false;
            }
            dayEnumeration = false;
            alarm_type = alarmId % 40;
            text = settings.getPeriodLateLabel();
        }
        else {
            return false;
        }

        // For ID 12 the text is 2, then OrdinalFormatter.dayUnit's string for 2, then the period
        // label, space-separated. For ID 43 the late label comes first, then 3 and the unit string
        // for 3.
        if (dayEnumeration) {
            text = "" + alarm_type + " " + OrdinalFormatter.dayUnit(alarm_type, app) + " " + text;
        } else {
            text = text + " " + alarm_type + " " + OrdinalFormatter.dayUnit(alarm_type, app);
        }

        // The alarm ID becomes the notification ID, so the twelve reminders never overwrite one
        // another's notifications.
        return showNotification(app, text, alarmId);
    }

    /**
     * Reschedules everything from the settings loaded from NotificationSettingsStore.
     */
    public static boolean scheduleAllAlarms() {
        PeriodApp app = PeriodApp.getInstance();
        return scheduleAlarmsFor(NotificationSettingsStore.load(app));
    }

    /**
     * Rebuilds the full reminder set from the given settings, not from stored ones. Returns true
     * even when nothing is scheduled because the cycle info is not derived or no type is active.
     * Returns false only when a helper throws, and alarms set before that exception stay in place.
     */
    public static boolean scheduleAlarmsFor(NotificationSettings notificationSettings) {

        PeriodApp app = PeriodApp.getInstance();
        CycleInfo cycleInfo = CycleInfo.getInstance(app);

        // Cancelling comes before the early return so that a disabled option, a type turned off or
        // a moved cycle date leaves no stale alarm from an earlier run.
        cancelAlarms(app);

        if (!cycleInfo.isDerived || !notificationSettings.isAnyActive()) {
            return true;
        }

        try {
            if (notificationSettings.isPeriodActive()) {
                schedulePeriodReminders(notificationSettings, cycleInfo);
            }

            // Fertility settings drive alarms 21-23 from the fertile start, and ovulation settings
            // drive 31-33 from the ovulation date, which is how handleAlarmIntent reads the 20s
            // and 30s.
            if (notificationSettings.isFertilityActive()) {
                scheduleOvulationReminders(notificationSettings, cycleInfo);
            }

            if (notificationSettings.isOvulationActive()) {
                scheduleFertileReminders(notificationSettings, cycleInfo);
            }

            if (notificationSettings.isPeriodLateActive()) {
                scheduleNextPeriodReminders(notificationSettings, cycleInfo);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Start alams failed!", e);
            return false;
        }

        return true;
    }

    /**
     * Alarms 21-23 fall 1, 2 and 3 days before the fertile start, whichever of them are enabled.
     * For a 15th start they land on the 14th, 13th and 12th, at hour fertilityHour and
     * minute fertilityMinute. Times already past are skipped.
     */
    private static void scheduleOvulationReminders(NotificationSettings notificationSettings, CycleInfo cycleInfo) {
        // Captured once, so every candidate time is compared with the same instant; a time equal
        // to it counts as past and is skipped.
        Calendar currentTime = Calendar.getInstance();
        // days holds the offset still to apply relative to the date already moved to
        int days = 0;

        Calendar startDate = cycleInfo.getFertileStart();
        startDate.set(Calendar.HOUR_OF_DAY, notificationSettings.fertilityHour);
        startDate.set(Calendar.MINUTE, notificationSettings.fertilityMinute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        if (notificationSettings.fertilityFirstOption) {
            startDate.add(Calendar.DATE, -1);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(21, startDate.getTimeInMillis());
            }
        } else {
            // With option 1 off, its one-day step is not applied yet; carrying -1 here folds it
            // into the next shift.
            days = -1;
        }

        days--;
        if (notificationSettings.fertilitySecondOption) {
            // Trace with option 1 off and option 2 on: days goes -1, then -2, so the date jumps
            // straight from the start to 2 days before.
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(22, startDate.getTimeInMillis());
            }
            // The date now sits 2 days before the start, so days restarts at 0 and the next
            // decrement moves exactly one more day.
            days = 0;
        }

        days--;
        if (notificationSettings.fertilityThirdOption) {
            // With options 1 and 2 both off, days has reached -3, and this single shift moves from
            // the start to 3 days before; with option 2 on, it is -1 from 2 days before.
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(23, startDate.getTimeInMillis());
            }
        }
    }

    /**
     * Alarms 31-33 fall 1, 2 and 3 days before the ovulation date, at hour ovulationHour and
     * minute ovulationMinute. Past times are skipped.
     */
    private static void scheduleFertileReminders(NotificationSettings notificationSettings, CycleInfo cycleInfo) {
        Calendar currentTime = Calendar.getInstance();
        // days holds the offset still to apply relative to the date already moved to
        int days = 0;

        // Same offset bookkeeping as the fertility reminders, applied to the ovulation date with
        // the ovulation hour and minute and IDs 31-33.
        Calendar startDate = cycleInfo.getOvulationDate();

        startDate.set(Calendar.HOUR_OF_DAY, notificationSettings.ovulationHour);
        startDate.set(Calendar.MINUTE, notificationSettings.ovulationMinute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        if (notificationSettings.ovulationFirstOption) {
            startDate.add(Calendar.DATE, -1);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(31, startDate.getTimeInMillis());
            }
        } else {
            days = -1;
        }

        days--;
        if (notificationSettings.ovulationSecondOption)
        {
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(32, startDate.getTimeInMillis());
            }
            days = 0;
        }

        days--;
        if (notificationSettings.ovulationThirdOption)
        {
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(33, startDate.getTimeInMillis());
            }
        }
    }

    /**
     * Alarms 11-13 fall 1, 2 and 3 days before the next period start, at hour periodHour
     * and minute periodMinute. Past times are skipped.
     */
    private static void schedulePeriodReminders(NotificationSettings notificationSettings, CycleInfo cycleInfo) {
        Calendar currentTime = Calendar.getInstance();
        // days holds the offset still to apply relative to the date already moved to
        int days = 0;
        // Period reminders use the next expected start, with IDs 11-13 and the period hour and
        // minute.
        Calendar startDate = cycleInfo.getNextPeriodStart();

        startDate.set(Calendar.HOUR_OF_DAY, notificationSettings.periodHour);
        startDate.set(Calendar.MINUTE, notificationSettings.periodMinute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        // Example: a start on the 20th with all three options on gives alarms on the 19th, 18th
        // and 17th, each shift being -1 from the previous date.
        if (notificationSettings.periodFirstOption) {
            startDate.add(Calendar.DATE, -1);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(11, startDate.getTimeInMillis());
            }
        } else {
            days = -1;
        }

        days--;
        if (notificationSettings.periodSecondOption)
        {
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(12, startDate.getTimeInMillis());
            }
            days = 0;
        }

        days--;
        if (notificationSettings.periodThirdOption)
        {
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(13, startDate.getTimeInMillis());
            }
        }
    }

    /**
     * Mirrors the days-before helpers with positive offsets: alarms 41-43 fall 1, 2 and 3 days
     * after the next expected start, at periodLateHour:periodLateMinute, for whichever late
     * options are on. A start on the 10th at 9:00 with all options on gives the 11th, 12th and
     * 13th at 9:00, and times already past are skipped.
     */
    private static void scheduleNextPeriodReminders(NotificationSettings notificationSettings, CycleInfo cycleInfo) {
        Calendar currentTime = Calendar.getInstance();
        // days holds the offset still to apply relative to the date already moved to
        int days = 0;
        Calendar startDate = cycleInfo.getNextPeriodStart();

        startDate.set(Calendar.HOUR_OF_DAY, notificationSettings.periodLateHour);
        startDate.set(Calendar.MINUTE, notificationSettings.periodLateMinute);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        if (notificationSettings.periodLateFirstOption) {
            startDate.add(Calendar.DATE, 1);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(41, startDate.getTimeInMillis());
            }
        } else {
            // Option 1 off: the +1 is carried so the second shift lands 2 days after the start in
            // one step.
            days = 1;
        }

        days++;
        if (notificationSettings.periodLateSecondOption)
        {
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(42, startDate.getTimeInMillis());
            }
            days = 0;
        }

        days++;
        if (notificationSettings.periodLateThirdOption)
        {
            // With only option 3 on, days has climbed 1, 2, 3, and this single shift moves from
            // the 10th straight to the 13th.
            startDate.add(Calendar.DATE, days);
            if (currentTime.getTimeInMillis() < startDate.getTimeInMillis()) {
                ReminderScheduler.scheduleAlarm(43, startDate.getTimeInMillis());
            }
        }
    }

}
