/*
 * Backup agent for the Android backup service that backs up two SharedPreferences files under one
 * helper key. notifyDataChanged tells BackupManager that the data changed, so a new backup gets
 * scheduled.
 */
package com.zenrelix.periodlite.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

public class UserBackupAgent extends BackupAgentHelper {
    static public void notifyDataChanged() {
        BackupManager manager = new BackupManager(PeriodApp.getInstance());
        manager.dataChanged();
    }

    @Override
    public void onCreate() {
        try {
            // Both preference file names are passed to one helper, so they are saved and restored
            // together under "user_prefs".
            SharedPreferencesBackupHelper userHelper = new SharedPreferencesBackupHelper(this, "data_backup_prefs", "user_banned_prefs");
            addHelper("user_prefs", userHelper);
        } catch (Exception e) {
            // On failure no helper is registered, so this agent backs nothing up.
            Log.e("UserBackupAgent", "Failed to backup user data");
        }
    }
}
