/*
 * Manages one forum reminder. scheduleAlarm uses nextAlarmTime to pick a trigger time and
 * registers a broadcast to ForumAlarmReceiver with AlarmManager. cancelAlarm removes that
 * broadcast, and showNotification posts the notification that opens StartActivity. All three use
 * 1199 as request code and extra value, and showNotification also uses it as the notification id.
 * scheduleAlarm and cancelAlarm build identical receiver intents with the same data URI, so the
 * system treats their PendingIntents as one. scheduleAlarm cancels before doing anything else.
 */
package period;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.feed.AppPrefs;

import com.zenrelix.periodlite.ForumAlarmReceiver;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.StartActivity;

import java.util.Calendar;

public class ForumNotifier {

    /**
     * Picks the next slot on a two-hour grid from 9:00 to 21:00. From 21:00 onward it returns 9:00
     * tomorrow; otherwise it starts at 9:00 today and steps forward two hours until the time is
     * not before now. Example: at 14:30 it tries 9, 11, 13 and 15 and returns 15:00; at 7:00 it
     * returns 9:00 today; at 20:30 it returns 21:00.
     */
    private static long nextAlarmTime()
    {
        Calendar calNow = Calendar.getInstance();
        Calendar calNext = Calendar.getInstance();

        calNext.set(Calendar.HOUR_OF_DAY, 9);
        calNext.set(Calendar.MINUTE, 0);
        calNext.set(Calendar.SECOND, 0);

        if (calNow.get(Calendar.HOUR_OF_DAY) >= 21)
        {
            // it is after 9pm, so schedule it for tomorrow
            calNext.add(Calendar.DAY_OF_YEAR, 1);
        }
        else
        {
            while (calNext.before(calNow))
            {
                // Because now is before 21:00 in this branch, the loop stops by 21:00 at the
                // latest, so the hour never rolls past midnight.
                calNext.set(Calendar.HOUR_OF_DAY, calNext.get(Calendar.HOUR_OF_DAY) + 2);
            }
            // it is before 9pm, so schedule it for today
        }
        return calNext.getTimeInMillis();
    }

    /**
     * Returns true when the alarm was set or the user is logged out, and false only when an
     * exception was caught while scheduling.
     */
    public static boolean scheduleAlarm() {
        Context context = PeriodApp.getInstance();
        // Cancelling before the login check means a logged-out user ends up with no pending forum
        // alarm.
        cancelAlarm(context);

        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            return true;
        }

        try {

            long when = nextAlarmTime();

            Intent appiIntent = new Intent(context, ForumAlarmReceiver.class);
            // Data URI keeps this alarm's PendingIntent distinct
            appiIntent.setData(Uri.withAppendedPath(Uri.parse("com.example.periodlite.alarm.forum://alarm/id/"), String.valueOf(1199)));
            // Extra marking this as the forum alarm
            appiIntent.putExtra("forum_alarm_id_key", 1199);

            int SDK_INT = Build.VERSION.SDK_INT;
            PendingIntent aptPendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone. The request code and data URI must stay equal to those in cancelAlarm, or the
            // cancel will not match.
            if (SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_UPDATE_CURRENT so existing alarms are updated with the current extras
                aptPendingIntent = PendingIntent.getBroadcast(context, 1199, appiIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE);

            } else {
                // FLAG_UPDATE_CURRENT so existing alarms are updated with the current extras
                aptPendingIntent = PendingIntent.getBroadcast(context, 1199, appiIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Below M it uses setExact. From M it uses setExactAndAllowWhileIdle so the alarm can
            // fire during Doze. On S and later it falls back to the inexact setAndAllowWhileIdle
            // when exact alarms are not allowed.
            if(SDK_INT < Build.VERSION_CODES.M){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, aptPendingIntent);
            } else if (SDK_INT >= Build.VERSION_CODES.M && SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, aptPendingIntent);
            } else if (SDK_INT >= Build.VERSION_CODES.S) {
                // Exact alarms may not be permitted from Android 12 on
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, aptPendingIntent);
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, aptPendingIntent);
                }
            }

        } catch (Exception e) {
            Log.e("ForumNotificationMgr", "scheduleAlarm", e);
            return false;
        }
        return true;
    }

    /**
     * Uses the plural body, formatted with the number, when count is above 1, and the
     * single-message text for any other value, including 0. Returns false if building or posting
     * throws.
     */
    public static boolean showNotification(Intent reminder, int count) {

        Context context = PeriodApp.getInstance();

        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);

            Uri alarmSound  = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_01");

            Intent rcIntent = new Intent(context, StartActivity.class);
            rcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            rcIntent.putExtra("forum_alarm_id_key", 1199);
            // Tapping opens StartActivity in a new task and clears activities above an existing
            // instance; the intent carries the same forum id extra as the alarm intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1199, rcIntent, 0);

            Resources res = context.getResources();
            // The title format string is filled with the app name and then the forum name.
            String title = String.format(res.getString(R.string.forum_notif_title), res.getString(R.string.app_name), res.getString(R.string.forum_name));

            String text;
            if (count > 1) {
                text = String.format(res.getString(R.string.forum_notif_body_plural), count);
            } else {
                text = res.getString(R.string.forum_notif_body_single);
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_appicon);

            // Auto-cancel dismisses the notification on tap. Priority 2 equals
            // NotificationCompat.PRIORITY_MAX, which applies on versions without notification
            // channels.
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notif_forum)
                    .setLargeIcon(largeIcon)
                    .setTicker(res.getString(R.string.forum_notif_ticker))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .s(false)
                    .setShowWhen(true)
                    .setColor(context.getResources().getColor(R.color.facebook_red))
                    .setSound(alarmSound)
                    .setPriority(2)
                    .setContentTitle(title)
                    .setContentText(text);

            // The fixed id makes a later call replace this notification rather than add a second
            // one.
            mNotifyMgr.notify(
                    1199,
                    builder.build());

        } catch (Exception e) {
            Log.e("ForumNotificationMgr", "showNotification", e);
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the broadcast PendingIntent used by scheduleAlarm. PendingIntent matching compares
     * component, data URI and request code but not extras, so those three must stay in sync for
     * AlarmManager.cancel to find the alarm.
     */
    public static void cancelAlarm(Context context){

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent appiIntent = new Intent(context, ForumAlarmReceiver.class);
        appiIntent.putExtra("forum_alarm_id_key", 1199);
        // Data URI keeps this alarm's PendingIntent distinct
        appiIntent.setData(Uri.withAppendedPath(Uri.parse("com.example.periodlite.alarm.forum://alarm/id/"), String.valueOf(1199)));
        //Same flag as when the alarm was set

        int SDK_INT = Build.VERSION.SDK_INT;
        PendingIntent pending;
        if (SDK_INT >= Build.VERSION_CODES.M) {
            pending = PendingIntent.getBroadcast(
                    context, 1199, appiIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(
                    context, 1199, appiIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(pending);
    }
}
