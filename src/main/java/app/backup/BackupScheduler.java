/*
 * Schedules a single wake-up alarm that broadcasts to BackupReceiver after the given number of
 * minutes, using the application instance as context.
 */
package app.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.backup.BackupReceiver;

/**
 * Sets the alarm whose BackupReceiver queues a backup sync (BackupService).
 */
public class BackupScheduler {
    public static void schedule(long delayMinutes) {
        Context context = PeriodApp.getInstance();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 and the same intent give an equal PendingIntent on every call, so with
        // FLAG_UPDATE_CURRENT each call replaces the pending alarm instead of adding another.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, BackupReceiver.class), flags);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device; a delay of 15 minutes adds 900000 ms.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMinutes * 60000L, intent);
    }
}
