/*
 * Home-screen widget provider that hands each update to WidgetUpdateService and keeps a daily
 * repeating alarm that re-sends the update broadcast just after midnight. scheduleAlarm runs when
 * the first widget instance is placed, and cancelAlarm runs when the last one is removed. Both
 * build an identical PendingIntent, so the cancel matches the scheduled alarm. onReceive handles
 * deletions itself, passes other broadcasts to the base class, and logs any exception instead of
 * letting it escape.
 */
package com.zenrelix.periodlite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class PeriodWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The passed ids are ignored, including the placeholder 111 carried by the alarm
        // broadcast, so every update goes through WidgetUpdateService.
        WidgetUpdateService.enqueueWork(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed, so the midnight alarm stops once no widget
        // remains.
        cancelAlarm(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is placed; scheduleAlarm clears any earlier alarm before
        // setting its own, so enabling again does not leave a second schedule.
        scheduleAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {


            final String action = intent.getAction();

            if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {

                // If the extras bundle is null, the exception lands in the catch below and is only
                // logged; a missing id falls back to INVALID_APPWIDGET_ID and is skipped.
                final int appWidgetId = intent.getExtras().getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    this.onDeleted(context, new int[]{appWidgetId});
                }

            } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                // The base class turns this broadcast into an onUpdate call with the ids from
                // EXTRA_APPWIDGET_IDS, which is how the alarm reaches WidgetUpdateService.
                super.onReceive(context, intent);
            } else {
                super.onReceive(context, intent);
            }
        }
        catch (Exception e)
        {
            // Catching here keeps a malformed broadcast from crashing the receiver.
            Log.e("PeriodWidget", "onReceive", e);
        }
    }

    /**
     * Must build the same PendingIntent as scheduleAlarm, with the same class, action, data URI and
     * request code 111. Extras play no part in that match, so the data URI is what sets this
     * intent apart.
     */
    public static void cancelAlarm(Context context)
    {
        Intent intent = new Intent(context, PeriodWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = new int[1];
        appWidgetIds[0] = 111;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        intent.setData(Uri.withAppendedPath(
                Uri.parse("period_small_widget" + "://widget/id/"),
                String.valueOf(111)));

        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23. Flags are not part of the PendingIntent match,
        // so both branches address the same alarm.
        if (Build.VERSION.SDK_INT >= 23)
        {
            pendingIntent = PendingIntent.getBroadcast(context,
                    111,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context,
                    111,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager manager;
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            manager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            Log.e("PeriodWidget", "sheduleRepeatingAlarm:cancel", e);
        }
    }

    public static void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, PeriodWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = new int[1];
        appWidgetIds[0] = 111;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        intent.setData(Uri.withAppendedPath(
                Uri.parse("period_small_widget" + "://widget/id/"),
                String.valueOf(111)));

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 23)
        {
            pendingIntent = PendingIntent.getBroadcast(context,
                    111,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context,
                    111,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager manager;
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // Cancelling first removes any earlier schedule for this PendingIntent before the new
            // one is set.
            manager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            Log.e("PeriodWidget", "sheduleRepeatingAlarm:cancel", e);
        }

        // Example: if called at 15:20 on the 9th, the first trigger is 00:00:05 local time on the
        // 10th. Adding to DAY_OF_MONTH rolls over month ends, so the 31st becomes the 1st.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 5);
        long alarmTime = calendar.getTimeInMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening to long.
        long day = 24 * 60 * 60 * 1000;
        // RTC follows wall-clock time and does not wake the device, so a sleeping device gets the
        // update when it next wakes.
        manager.setRepeating(AlarmManager.RTC, alarmTime, day, pendingIntent);
    }
}
