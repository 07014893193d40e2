/*
 * Background job that reschedules reminder, pill and forum alarms through ReminderScheduler,
 * PillAlarms and ForumNotifications each time it is enqueued.
 */
package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.period.ForumNotifications;
import app.period.ReminderScheduler;
import app.data.PillAlarms;

public class UpgradeReceiverService extends JobIntentService {

    private static final String TAG = "UpgradeReceiverService";

    public static void enqueueWork(Context context) {

            // JobIntentService needs one fixed job id per service class; 2004 differs from the
            // 2003 used by WidgetUpdateService.
            JobIntentService.enqueueWork(context, UpgradeReceiverService.class,
                    2004, new Intent());

    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork");

        ReminderScheduler.scheduleAllAlarms();
        PillAlarms.scheduleSavedAlarm();
        ForumNotifications.scheduleForumAlarm();
    }

}
