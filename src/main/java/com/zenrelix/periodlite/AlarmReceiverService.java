/*
 * Queues alarm intents as JobIntentService work under the fixed job id 2006, then, on the
 * service's background worker, logs and passes each intent unchanged to
 * ReminderScheduler.handleAlarmIntent.
 */
package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.period.ReminderScheduler;

public class AlarmReceiverService extends JobIntentService {

    static public void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, AlarmReceiverService.class, 2006, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("AlarmReceiverService", "onHandleWork");
        ReminderScheduler.handleAlarmIntent(intent);
    }
}
