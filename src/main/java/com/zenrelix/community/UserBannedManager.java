/*
 * Stores a single banned flag in a private preferences file and reads false when it was never set.
 * setUserBanned writes with apply, which saves asynchronously, then asks BackupManager to schedule
 * a backup so the flag can be restored. Any exception is logged rather than thrown.
 */
package com.zenrelix.community;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class UserBannedManager {

    private static String bannedFlagKey="USER_BANNED_FLAG_KEY";

    public static boolean isUserBanned(android.content.Context context){
        // Must name the same file as setUserBanned, or reads miss the stored flag.
        SharedPreferences shared = context.getSharedPreferences("user_banned_prefs", Context.MODE_PRIVATE);
        return shared.getBoolean(bannedFlagKey, false);
    }

    public static void setUserBanned(android.content.Context context, boolean flagValue){
        SharedPreferences shared=null;

        //Save config to SharedPreferences
        try {
            shared = context.getSharedPreferences("user_banned_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(bannedFlagKey, flagValue);
            editor.apply();

            BackupManager backupManager=new BackupManager(context);
            backupManager.dataChanged();
        }
        catch (Exception e) {
            Log.e("UserBannedManager", "setUserBannedFlag", e);
        }
    }
}
