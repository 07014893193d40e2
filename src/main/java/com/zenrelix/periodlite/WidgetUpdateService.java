/*
 * Background job that reschedules the PeriodWidget alarm and redraws each PeriodWidget the
 * AppWidgetManager reports from CycleInfo: the number of days to the next period with a left, late
 * or today label, or a question mark when no derived cycle data exists. Tapping a widget opens
 * StartActivity. Any exception is logged and ends the run without being rethrown.
 */
package com.zenrelix.periodlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import app.period.CycleInfo;
import period.OrdinalFormatter;

public class WidgetUpdateService extends JobIntentService {

    private static final String TAG = "WidgetUpdateService";

    public static void enqueueWork(Context context) {
            // 2003 is this class's fixed JobIntentService job id and must stay distinct from
            // UpgradeReceiverService's 2004.
            JobIntentService.enqueueWork(context, WidgetUpdateService.class,
                    2003, new Intent());


    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork");

        try {
            Context context = getApplicationContext();
            CycleInfo ci = CycleInfo.getInstance(context);
            // The alarm is rescheduled before any widget is drawn, and even when no widget is
            // placed.
            PeriodWidget.scheduleAlarm(context);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            ComponentName thisWidget = new ComponentName(context,
                    PeriodWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds != null) {
                for (int i = 0; i < appWidgetIds.length; i++) {
                    int appWidgetId = appWidgetIds[i];
                    // A fresh RemoteViews per widget is sent whole by updateAppWidget, replacing
                    // that widget's previous views.
                    RemoteViews views = new RemoteViews(context.getPackageName(),
                            R.layout.small_widget);
                    views.setViewVisibility(R.id.days_number, View.VISIBLE);

                    if (ci != null && ci.isDerived) {
                        int daysToNextPeriod = ci.daysToNextPeriod();

                        views.setTextViewText(R.id.days_number,
                                Integer.toString(Math.abs(daysToNextPeriod)));

                        String daysLabel;
                        if (daysToNextPeriod == 0) {
                            daysLabel = context.getString(R.string.today_label);
                        } else {
                            if (daysToNextPeriod > 0) {
                                daysLabel = OrdinalFormatter.dayUnit(daysToNextPeriod,
                                        context) + " "
                                        + context.getString(R.string.left_label);
                            } else {
                                daysLabel = OrdinalFormatter.dayUnit(
                                        daysToNextPeriod, context)
                                        + " "
                                        + context.getString(R.string.late_label);
                            }
                        }

                        views.setTextViewText(R.id.days_label, daysLabel);
                    } else {
                        // Without a CycleInfo, or with one not yet derived, the widget shows ? and
                        // an empty label.
                        views.setTextViewText(R.id.days_number, "?");
                        views.setTextViewText(R.id.days_label, "");
                    }

                    Intent intentClick = new Intent(context, StartActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context.
                    intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists from API 23, so older versions get the plain form;
                    // request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one
                    // PendingIntent.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                intentClick,
                                PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                intentClick,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    views.setOnClickPendingIntent(R.id.widget, pendingIntent);

                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }
        catch (Exception e) {
            // A failure inside the loop also stops the widgets after it from being updated in this
            // run.
            Log.e(TAG, "onHandleWork", e);
        }

    }

}
