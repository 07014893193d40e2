package app.period;

import android.app.AlarmManager;
import android.app.Notification;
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

import com.zenrelix.common.AppConfig;
import com.zenrelix.periodlite.ForumAlarmReceiver;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.StartActivity;

import java.util.Calendar;

/**
 * Shows the forum notification and schedules the alarm that leads to it. The notification id, both
 * PendingIntent request codes and the alarm extra all use 1199.
 */
public abstract class ForumNotifications {

    /**
     * Returns false if anything fails while building or posting the notification, true otherwise.
     */
    public static boolean showForumNotification(Intent resultIntent, int unreadCount) {
        Context context = PeriodApp.getInstance();
        try {
            NotificationManager mNotificationMgr = (NotificationManager)
                    context.getSystemService(
                            Context.NOTIFICATION_SERVICE);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification notification;
            // On Android 8 and later the notification appears only if the app has created a
            // channel with this id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_01");

            Intent notificationIntent = new Intent(context, StartActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtra("forum_alarm_id_key",
                    1199);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    1199,
                    notificationIntent,
                    0);

            Resources res = context.getResources();
            String appName = context.getResources().getString(R.string.app_name);
            String forumName = res.getString(R.string.forum_name);
            String title = res.getString(R.string.forum_notif_title);
            title = String.format(title, appName, forumName);

            String bodyMessage;
            // Counts of 0 and 1 both use the singular text; only the plural text takes the count
            // as a format argument.
            if(unreadCount > 1) {
                bodyMessage = res.getString(R.string.forum_notif_body_plural);
                bodyMessage = String.format(bodyMessage, unreadCount);
            } else {
                bodyMessage = res.getString(R.string.forum_notif_body_single);
            }
            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_appicon);
            mBuilder
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notif_forum)
                    .setLargeIcon(largeIcon)
                    .setTicker(context.getResources().getString(R.string.forum_notif_ticker))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setShowWhen(true);

            mBuilder.setColor(context.getResources().getColor(R.color.facebook_red));

            mBuilder.setSound(notificationSound);

            mBuilder.setPriority(2);

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(bodyMessage);

            // A fixed id makes each new forum notification replace the previous one instead of
            // stacking.
            int id = 1199;

            notification = mBuilder.build();
            mNotificationMgr.notify(id, notification);

        } catch (Exception e) {
            Log.e("ForumNotificationMgr", "showNotification", e);
            return false;
        }
        return true;
    }

    /**
     * Next slot on the 9:00, 11:00, 13:00 ... schedule. At 14:30 the loop steps through 11 and 13
     * to 15:00 today; at 21:00 or later the result is 9:00 tomorrow.
     */
    private static long nextAlarmTimeMillis() {
        // Start from 9:00 today
        Calendar calendar = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);


        // Push to the next day if it's too late at night
        if(calNow.get(Calendar.HOUR_OF_DAY)>=21) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else {
            // Push to the next time in the future that matches our schedule
            int i = 9;
            while (calendar.before(calNow)) {
                i += 2;
                calendar.set(Calendar.HOUR_OF_DAY, i);
            }
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Any pending forum alarm is cancelled first, so at most one is scheduled and turning the
     * setting off leaves none. Returns false only when scheduling throws.
     */
    public static boolean scheduleForumAlarm() {
        Context context = PeriodApp.getInstance();
        cancelForumAlarm(context);
        boolean turnedOn = AppConfig.getInstance().isForumNotificationsEnabled();
        if(turnedOn) {
            try {
                long triggerTime = nextAlarmTimeMillis();
                Intent alarmIntent =
                        new Intent(context, ForumAlarmReceiver.class);
                // The data URI takes part in Intent matching, so it, the receiver class and
                // request code 1199 must stay identical in cancelForumAlarm for cancel to find
                // this alarm. Extras are not compared.
                alarmIntent.setData(Uri.withAppendedPath(Uri.parse("app.example.alarm.forum://alarm/id/"),
                        String.valueOf(1199)));
                alarmIntent.putExtra("forum_alarm_id_key",
                        1199);
                int alarmFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                // FLAG_IMMUTABLE exists from API 23; Android 12 and later require every
                // PendingIntent to state its mutability.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmFlag = alarmFlag | PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent recurringAlarm = PendingIntent.getBroadcast(context,
                        1199,
                        alarmIntent, alarmFlag);

                // Get the alarm manager service and schedule it to go off

                AlarmManager alarms = (AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE);
                int sdk = Build.VERSION.SDK_INT;

                // Below API 23 there is no idle mode, so setExact suffices.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            alarms.setExact(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime, recurringAlarm);

                } else if(sdk >= Build.VERSION_CODES.M && sdk < Build.VERSION_CODES.S) {
                    // The AllowWhileIdle variant still fires while the device is in Doze.
                    alarms.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerTime, recurringAlarm);
                } else if (sdk >= Build.VERSION_CODES.S) {
                    // From Android 12 exact alarms need a user-granted permission; without it the
                    // alarm becomes inexact and may fire later than the slot.
                    if (alarms.canScheduleExactAlarms()) {
                        alarms.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                triggerTime, recurringAlarm);
                    } else {
                        alarms.setAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                triggerTime, recurringAlarm);
                    }
                }

            } catch(Exception ex) {
                Log.e("ForumNotificationMgr", "scheduleAlarm", ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the same PendingIntent as scheduleForumAlarm. FLAG_UPDATE_CURRENT creates one if none
     * exists, so cancelling when nothing is scheduled does no harm.
     */
    public static void cancelForumAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent targetIntent =
                new Intent(context, ForumAlarmReceiver.class);
        targetIntent.putExtra("forum_alarm_id_key",
                1199);
        targetIntent.setData(Uri.withAppendedPath(Uri.parse("app.example.alarm.forum://alarm/id/"),
                String.valueOf(1199)));
        int alarmFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmFlag = alarmFlag | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent intent = PendingIntent.getBroadcast(context,
                1199,
                targetIntent, alarmFlag);

        alarms.cancel(intent);
    }
}
