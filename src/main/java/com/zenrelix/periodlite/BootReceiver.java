/*
 * Receives broadcasts and hands each one to BootReceiverService for scheduling.
 */
package com.zenrelix.periodlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    /**
     * The intent's action is never checked, so any delivered broadcast schedules the work.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The boot work is done in BootReceiverService
        BootReceiverService.scheduleBootWork(context);
    }
}
