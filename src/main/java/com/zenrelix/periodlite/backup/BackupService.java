package com.zenrelix.periodlite.backup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import backup.AccountPrefs;
import backup.AccountState;
import backup.BackupServerUtils;

/**
 * Runs the backup sync as queued background work; work arrives only through enqueueBackup.
 */
public class BackupService extends JobIntentService {
    // Unique job ID for this service.
    private static final int JOB_ID = 2005;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static public void enqueueBackup(Context context) {
        enqueueWork(context, BackupService.class, JOB_ID, new Intent());
    }

    /**
     * Handles the request to backup user data
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("BackupService", "onHandleWork");

        // Any exception is logged and swallowed, so a failed sync ends this job without crashing
        // the worker.
        try {
            Context context = getApplicationContext();
            AccountState info = AccountPrefs.load(context);
            // Syncs only when backup is enabled, signed in and data changed; the result is only logged,
            // not retried.
            if(info.enabled && info.loggedIn && info.dataChanged) {
                Log.d("BackupService", "Backup result: " + BackupServerUtils.syncBackup(context, false));
            }
        } catch (Exception ex) {
            Log.e("BackupService", "onHandleIntent", ex);
        }
    }
}
