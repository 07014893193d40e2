package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.data.PillAlarms;

public class AlarmReceiverPillService extends JobIntentService {

    static public void enqueueWork(Context context, Intent intent) {
        // Job id 2007 must keep mapping to this class only; AlarmReceiverService uses 2006.
        JobIntentService.enqueueWork(context, AlarmReceiverPillService.class, 2007, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("AlarmRecPillService", "onHandleWork");
        int alarmId = intent.getIntExtra("pill_alarm_id_key", 0);
        // Id 1102 (the removal alarm) clears the notification, ignoring failures. Every
        // other id, including a missing extra (0), posts the reminder.
        if (alarmId == 1102) {
            try {
                PillAlarms.cancelNotification();
            } catch (Exception e) { }
        } else {
            PillAlarms.showNotification(intent);
        }
    }
}
