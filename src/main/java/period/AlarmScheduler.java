/*
 * Schedules, cancels and shows the app's reminder notifications through AlarmManager, using
 * two-digit ids. The tens digit picks the kind (10 period, 20 fertile, 30 ovulation, 40 late
 * period) and the units digit picks 1 to 3 days. restartAlarms cancels every id first, then works
 * out dates from PeriodMasterData for each kind switched on in the settings and hands each future
 * time to scheduleAlarm. When an alarm fires, showAlarmFromIntent reads the id back from the
 * intent extra, checks the settings again, builds the text and posts it through showNotification
 * under the same id.
 */
package period;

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

import com.zenrelix.periodlite.AlarmReceiver;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.StartActivity;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * Rebuilds the PendingIntent for each of the twelve ids 11-13, 21-23, 31-33 and 41-43 and
     * cancels it: the loops walk groups 10 to 40 and numbers 1 to 3.
     */
    public static void cancelAlarms(Context context) {
        try {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int group = 10; group < 50; group += 10) {
                for (int number = 1; number < 4; number++) {
                    int uniqueId = group + number;
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    intent.putExtra("period_alarm_id_key", uniqueId);
                    // The data URI, request code and flags must match those in scheduleAlarm, or
                    // cancel finds no matching alarm; the per-id data URI keeps the intents apart,
                    // since intent matching ignores extras.
                    intent.setData(Uri.withAppendedPath(Uri.parse("com.zenrelix.periodlite.alarm://alarm/id/"), String.valueOf(uniqueId)));
                    PendingIntent sender = null;
                    if (Build.VERSION.SDK_INT >= 23) {
                        sender = PendingIntent.getBroadcast(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    mgr.cancel(sender);
                }
            }
        } catch (Exception err) {
            // Any failure is only logged, so callers cannot tell whether cancelling worked.
            Log.e("NotificationMng", "stopAlarm", err);
        }
    }

    /**
     * Registers a one-shot RTC_WAKEUP broadcast to AlarmReceiver at firstTime, an epoch time in
     * milliseconds. It returns false for a non-positive id or time, or if scheduling throws.
     * Scheduling the same id again replaces the earlier alarm, because the PendingIntent matches
     * and FLAG_UPDATE_CURRENT is used.
     */
    public static boolean scheduleAlarm(int uniqueId, long firstTime) {
        if (uniqueId <= 0 || firstTime <= 0) {
            return false;
        }
        try {
            Context context = PeriodApp.getInstance();
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            notificationIntent.setData(Uri.withAppendedPath(Uri.parse("com.zenrelix.periodlite.alarm://alarm/id/"), String.valueOf(uniqueId)));
            notificationIntent.putExtra("period_alarm_id_key", uniqueId);
            PendingIntent contentIntent = null;
            // FLAG_IMMUTABLE is only added from API 23, where the flag exists.
            if (Build.VERSION.SDK_INT >= 23) {
                contentIntent = PendingIntent.getBroadcast(context, uniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getBroadcast(context, uniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Below API 23 the alarm is exact, and from 23 to 30 the while-idle variant lets it
            // fire in Doze. From 31, exact timing needs the exact-alarm permission; without it the
            // alarm is inexact and may be delivered later than firstTime.
            if (Build.VERSION.SDK_INT < 23) {
                am.setExact(AlarmManager.RTC_WAKEUP, firstTime, contentIntent);
            } else if (Build.VERSION.SDK_INT < 31) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, contentIntent);
            } else if (Build.VERSION.SDK_INT >= 31) {
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, contentIntent);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, contentIntent);
                }
            }
            return true;
        } catch (Exception err) {
            Log.e("NotificationMng", "scheduleAlarm", err);
        }
        return false;
    }

    /**
     * Posts a notification on channel "channel_02" that opens StartActivity when tapped and is
     * removed on tap. It returns false for null or empty text, or when posting throws.
     */
    public static boolean showNotification(Context context, String text, int uniqueId) {
        try {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, StartActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("period_alarm_id_key", uniqueId);
            // Using the alarm id as request code keeps one content PendingIntent per id, each
            // carrying its own id extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueId, notificationIntent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            Resources res = context.getResources();
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(context, "channel_02")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_period_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_appicon))
                    .setTicker(res.getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .s(true)
                    .setColor(context.getResources().getColor(R.color.facebook_red))
                    .setSound(soundUri)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(text);
            // With the alarm id as notification id, a later alarm with the same id replaces the
            // one shown instead of adding another.
            mNotificationManager.notify(uniqueId, mBuilder.build());
            return true;
        } catch (Exception err) {
            Log.e("NotificationMng", "setNotification", err);
        }
        return false;
    }

    /**
     * Turns a fired alarm intent back into a notification. It returns false when all notifications
     * are off, when the id extra is missing or 0, when the id is outside the four ranges, or when
     * its kind is now switched off, since settings may have changed after scheduling.
     */
    public static boolean showAlarmFromIntent(Intent intent) {
        PeriodApp context = PeriodApp.getInstance();
        NotificationSettings notifSet = NotificationSettingsStore.load(context);
        if (!notifSet.isAnyNotifOn()) {
            return false;
        }
        String pattern = "";
        int uniqueId = 0;
        int day = 0;
        uniqueId = intent.getIntExtra("period_alarm_id_key", 0);
        if (uniqueId == 0) {
            return false;
        }
        // the tens digit of the id selects the notification kind, the units digit is the number of days
        boolean dayBefore = false;
        // For example, id 12 gives day 2 and the period text, and id 43 gives day 3 and the
        // late-period text; ids 10, 20, 30, 40 and 50 upward fall to the final else.
        if (uniqueId > 10 && uniqueId < 20) {
            if (!notifSet.isPeriodNotifOn()) {
                return false;
            }
            day = uniqueId % 10;
            dayBefore = true;
            pattern = notifSet.getPeriodNotifText();
        } else if (uniqueId > 20 && uniqueId < 30) {
            if (!notifSet.isFertilNotifOn()) {
                return false;
            }
            day = uniqueId % 20;
            dayBefore = true;
            pattern = notifSet.getFertilNotifText();
        } else if (uniqueId > 30 && uniqueId < 40) {
            if (!notifSet.isOvulationNotifOn()) {
                return false;
            }
            day = uniqueId % 30;
            dayBefore = true;
            pattern = notifSet.getOvulationNotifText();
        } else if (uniqueId > 40 && uniqueId < 50) {
            if (!notifSet.isPeriodLateNotifOn()) {
                return false;
            }
            day = uniqueId % 40;
            dayBefore = false;
            pattern = notifSet.getPeriodLateNotifText();
        } else {
            return false;
        }
        // Reminder kinds put the count first, as "2 <unit> <text>". The late kind puts it last, as
        // "<text> 3 <unit>". OrdinalFormatter picks the unit word for the count.
        String formattedText = dayBefore ? "" + day + " " + OrdinalFormatter.dayUnit(day, context) + " " + pattern
                : pattern + " " + day + " " + OrdinalFormatter.dayUnit(day, context);
        return showNotification(context, formattedText, uniqueId);
    }

    /**
     * Reloads the stored notification settings and rebuilds all alarms from them.
     */
    public static boolean rescheduleAllAlarms() {
        PeriodApp context = PeriodApp.getInstance();
        NotificationSettings notifSet = NotificationSettingsStore.load(context);
        return restartAlarms(notifSet);
    }

    /**
     * Rebuilds every alarm from the given settings and the current cycle data. It returns true
     * also when there is nothing to schedule, and false only if one of the group steps throws.
     */
    public static boolean restartAlarms(NotificationSettings notifSet) {
        PeriodApp context = PeriodApp.getInstance();
        PeriodMasterData masterData = PeriodMasterData.get(context);
        //first cancel all alarms
        cancelAlarms(context);
        // Because cancelling happens before this check, an unfinished setup or all kinds switched
        // off leaves no alarms at all.
        if (!masterData.setupFinished || !notifSet.isAnyNotifOn()) {
            return true;
        }
        try {
            if (notifSet.isPeriodNotifOn()) {
                scheduleAlarmGroup10(notifSet, masterData);
            }
            if (notifSet.isFertilNotifOn()) {
                scheduleAlarmGroup20(notifSet, masterData);
            }
            if (notifSet.isOvulationNotifOn()) {
                scheduleAlarmGroup30(notifSet, masterData);
            }
            if (notifSet.isPeriodLateNotifOn()) {
                scheduleAlarmGroup40(notifSet, masterData);
            }
        } catch (Exception err) {
            Log.e("NotificationMng", "Start alams failed!", err);
            return false;
        }
        return true;
    }

    /**
     * Schedules ids 21, 22 and 23 at the fertile hour and minute one, two and three days before
     * the fertile start. Each is scheduled only if enabled and still in the future; past times are
     * skipped, not moved.
     */
    private static void scheduleAlarmGroup20(NotificationSettings notifSet, PeriodMasterData masterData) {
        Calendar now = Calendar.getInstance();
        Calendar fertilDay = masterData.fertileStart();
        fertilDay.set(Calendar.HOUR_OF_DAY, notifSet.fertilHour);
        fertilDay.set(Calendar.MINUTE, notifSet.fertilMin);
        fertilDay.set(Calendar.SECOND, 0);
        fertilDay.set(Calendar.MILLISECOND, 0);
        // date holds the step still to add from the calendar's current day
        int date = 0;
        // The calendar only moves when a day is enabled, so date carries the skipped steps. With 1
        // off and 2 on, date is -2 and the calendar jumps from day 0 to day -2. The third step is
        // then -1, -2 or -3, so id 23 lands on day -3 in each case.
        if (notifSet.fertil1DayOn) {
            fertilDay.add(Calendar.DATE, -1);
            if (now.getTimeInMillis() < fertilDay.getTimeInMillis()) {
                scheduleAlarm(21, fertilDay.getTimeInMillis());
            }
        } else {
            date = -1;
        }
        date--;
        if (notifSet.fertil2DayOn) {
            fertilDay.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < fertilDay.getTimeInMillis()) {
                scheduleAlarm(22, fertilDay.getTimeInMillis());
            }
            date = 0;
        }
        date--;
        if (notifSet.fertil3DayOn) {
            fertilDay.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < fertilDay.getTimeInMillis()) {
                scheduleAlarm(23, fertilDay.getTimeInMillis());
            }
        }
    }

    /**
     * Same stepping as the fertile group, applied to the ovulation date with ids 31 to 33 and the
     * ovulation time of day.
     */
    private static void scheduleAlarmGroup30(NotificationSettings notifSet, PeriodMasterData masterData) {
        Calendar now = Calendar.getInstance();
        Calendar ovulationDay = masterData.ovulationDate();
        ovulationDay.set(Calendar.HOUR_OF_DAY, notifSet.ovulationHour);
        ovulationDay.set(Calendar.MINUTE, notifSet.ovulationMin);
        ovulationDay.set(Calendar.SECOND, 0);
        ovulationDay.set(Calendar.MILLISECOND, 0);
        // date holds the step still to add from the calendar's current day
        int date = 0;
        if (notifSet.ovulation1DayOn) {
            ovulationDay.add(Calendar.DATE, -1);
            if (now.getTimeInMillis() < ovulationDay.getTimeInMillis()) {
                scheduleAlarm(31, ovulationDay.getTimeInMillis());
            }
        } else {
            date = -1;
        }
        date--;
        if (notifSet.ovulation2DayOn) {
            ovulationDay.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < ovulationDay.getTimeInMillis()) {
                scheduleAlarm(32, ovulationDay.getTimeInMillis());
            }
            date = 0;
        }
        date--;
        if (notifSet.ovulation3DayOn) {
            ovulationDay.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < ovulationDay.getTimeInMillis()) {
                scheduleAlarm(33, ovulationDay.getTimeInMillis());
            }
        }
    }

    /**
     * Same stepping as the fertile group, from the next period start with ids 11 to 13 and the
     * period time of day, so these reminders fall one to three days before it.
     */
    private static void scheduleAlarmGroup10(NotificationSettings notifSet, PeriodMasterData masterData) {
        Calendar now = Calendar.getInstance();
        Calendar nextPeriod = masterData.nextPeriodStart();
        nextPeriod.set(Calendar.HOUR_OF_DAY, notifSet.periodHour);
        nextPeriod.set(Calendar.MINUTE, notifSet.periodMin);
        nextPeriod.set(Calendar.SECOND, 0);
        nextPeriod.set(Calendar.MILLISECOND, 0);
        // date holds the step still to add from the calendar's current day
        int date = 0;
        if (notifSet.period1DayOn) {
            nextPeriod.add(Calendar.DATE, -1);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(11, nextPeriod.getTimeInMillis());
            }
        } else {
            date = -1;
        }
        date--;
        if (notifSet.period2DayOn) {
            nextPeriod.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(12, nextPeriod.getTimeInMillis());
            }
            date = 0;
        }
        date--;
        if (notifSet.period3DayOn) {
            nextPeriod.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(13, nextPeriod.getTimeInMillis());
            }
        }
    }

    /**
     * Mirrors the other groups going forward: ids 41, 42 and 43 fall one, two and three days after
     * the next period start, at the late-period time. Here date counts up, so with only day 3 on
     * it reaches 3 and the calendar moves from day 0 to day +3.
     */
    private static void scheduleAlarmGroup40(NotificationSettings notifSet, PeriodMasterData masterData) {
        Calendar now = Calendar.getInstance();
        Calendar nextPeriod = masterData.nextPeriodStart();
        nextPeriod.set(Calendar.HOUR_OF_DAY, notifSet.periodLateHour);
        nextPeriod.set(Calendar.MINUTE, notifSet.periodLateMin);
        nextPeriod.set(Calendar.SECOND, 0);
        nextPeriod.set(Calendar.MILLISECOND, 0);
        // date holds the step still to add from the calendar's current day
        int date = 0;
        if (notifSet.periodLate1DayOn) {
            nextPeriod.add(Calendar.DATE, 1);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(41, nextPeriod.getTimeInMillis());
            }
        } else {
            date = 1;
        }
        date++;
        if (notifSet.periodLate2DayOn) {
            nextPeriod.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(42, nextPeriod.getTimeInMillis());
            }
            date = 0;
        }
        date++;
        if (notifSet.periodLate3DayOn) {
            nextPeriod.add(Calendar.DATE, date);
            if (now.getTimeInMillis() < nextPeriod.getTimeInMillis()) {
                scheduleAlarm(43, nextPeriod.getTimeInMillis());
            }
        }
    }
}
