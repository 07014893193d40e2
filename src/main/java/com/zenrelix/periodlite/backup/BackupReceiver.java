/*
 * Answers any broadcast delivered to it by queuing the backup job through BackupService, which
 * runs the work off the main thread.
 */
package com.zenrelix.periodlite.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BackupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BackupReceiver", "onReceive");
        BackupService.enqueueBackup(context);
    }
}
