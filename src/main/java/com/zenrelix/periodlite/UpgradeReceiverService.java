package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.h_2;
import androidx.core.app.p_2;

import app.period.ForumNotifications;
import period.AlarmScheduler;
import app.pill.wizard.PillDataManager;

/**
 * Re-arms the reminder, pill and forum alarms as background work.
 */
public class UpgradeReceiverService extends p_2 {

    private static final String TAG = "UpgradeReceiverService";

    public static void enqueueWork(Context context) {

            // Job id 2004 must differ from WidgetUpdateService's 2003 so the two jobs stay
            // separate.
            h_2.d(context, UpgradeReceiverService.class,
                    2004, new Intent());

    }

    @Override
    protected void g(Intent intent) {
        Log.d(TAG, "onHandleWork");

        AlarmScheduler.rescheduleAllAlarms();
        PillDataManager.scheduleAlarms();
        ForumNotifications.scheduleForumAlarm();
    }

}
