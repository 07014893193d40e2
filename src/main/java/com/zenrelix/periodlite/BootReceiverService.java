/*
 * Re-arms the app's scheduled alarms as background work: scheduleBootWork enqueues a job under id
 * 2001, and onHandleWork then schedules the reminder alarms, the saved pill alarm and the forum
 * alarm, in that order.
 */
package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.period.ForumNotifications;
import app.period.ReminderScheduler;
import app.data.PillAlarms;

public class BootReceiverService extends JobIntentService {
    public static void scheduleBootWork(Context context) {
        JobIntentService.enqueueWork(context, BootReceiverService.class, 2001, new Intent());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("BootReceiverService", "onHandleWork");
        ReminderScheduler.scheduleAllAlarms();
        PillAlarms.scheduleSavedAlarm();
        ForumNotifications.scheduleForumAlarm();
    }
}
