/*
 * Keeps the backup account and its flags in one private SharedPreferences file, and queues period
 * changes for the sync server in a file-backed queue. Account saves and sign-out also call
 * notifyChanged, so Android's backup picks up the changed file. init must run before notifyChanged
 * and the queue methods, because both use the stored application context rather than a passed one.
 * The queue methods catch and log every exception, so callers never see an error;
 * getNextPendingAction returns null instead.
 */
package backup;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;

import queue.PersistentQueue;

/**
 * The backup account's stored state: whether backup is on, whether data changed since the last
 * backup, and the account itself. The file is the one UserBackupAgent hands to Android's backup,
 * so a fresh install gets the account back. Period changes still to be sent wait in a queue file.
 */
public class AccountPrefs {
    private static final String PREFS_NAME = "data_backup_prefs";
    private static final String BACKUP_ENABLED_KEY = "backup_enabled_key";
    private static final String DATA_CHANGED_KEY = "data_changed_key";
    private static final String LOGGED_IN_KEY = "logged_in_key";
    private static final String USER_NAME_KEY = "user_name_key";
    private static final String PASSWORD_KEY = "password_key";
    private static final String LAST_BACKUP_TIME_KEY = "last_backup_time_key";

    /**
     * Set by init and null until then.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold onto an activity.
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBackupEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(BACKUP_ENABLED_KEY, enabled).apply();
    }

    public static boolean isBackupEnabled(Context context) {
        // False when never set, as on a fresh install.
        return prefs(context).getBoolean(BACKUP_ENABLED_KEY, false);
    }

    public static void setDataChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean(DATA_CHANGED_KEY, changed).apply();
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean(LOGGED_IN_KEY, false);
    }

    public static AccountState load(Context context) {
        SharedPreferences p = prefs(context);
        AccountState state = new AccountState();
        state.userName = p.getString(USER_NAME_KEY, null);
        state.password = p.getString(PASSWORD_KEY, null);
        state.loggedIn = p.getBoolean(LOGGED_IN_KEY, false);
        // 0 when no backup time is stored; markSynced sets it and clearAccount removes it.
        state.lastBackupTime = p.getLong(LAST_BACKUP_TIME_KEY, 0);
        state.enabled = p.getBoolean(BACKUP_ENABLED_KEY, false);
        state.dataChanged = p.getBoolean(DATA_CHANGED_KEY, false);
        return state;
    }

    public static boolean save(Context context, AccountState state) {
        // Writes only the name, the password, the login flag and the last backup time. The enabled
        // and dataChanged values of state are not stored here; they have their own setters. commit
        // is synchronous, so the returned flag tells whether the write reached storage.
        boolean saved = prefs(context).edit()
                .putString(USER_NAME_KEY, state.userName)
                .putString(PASSWORD_KEY, state.password)
                .putBoolean(LOGGED_IN_KEY, state.loggedIn)
                .putLong(LAST_BACKUP_TIME_KEY, state.lastBackupTime)
                .commit();
        // Runs whatever commit returned.
        notifyChanged();
        return saved;
    }

    public static AccountState getAccountState(Context context) {
        return load(context);
    }

    public static boolean saveAccountState(Context context, AccountState state) {
        return save(context, state);
    }

    /** Signs out: the password goes, the e-mail stays to be offered at the next login. */
    public static void clearAccount(Context context) {
        // The user name stays, so afterwards BackupMigration.isPending sees an e-mail with no
        // login and reports true.
        prefs(context).edit().remove(PASSWORD_KEY).putBoolean(LOGGED_IN_KEY, false)
                .remove(LAST_BACKUP_TIME_KEY).apply();
        notifyChanged();
    }

    public static void markSynced(Context context) {
        // Sets the time and clears the changed flag in one edit; unlike save and clearAccount, it
        // does not call notifyChanged.
        prefs(context).edit().putLong(LAST_BACKUP_TIME_KEY, System.currentTimeMillis())
                .putBoolean(DATA_CHANGED_KEY, false).apply();
    }

    /** Tells Android's backup (UserBackupAgent) that the account file changed. */
    public static void notifyChanged() {
        new BackupManager(appContext).dataChanged();
    }

    public static String getEmail(Context context) {
        return prefs(context).getString(USER_NAME_KEY, null);
    }

    public static String getSavedEmail(Context context) {
        return getEmail(context);
    }

    public static boolean isPasswordSaved(Context context) {
        // A missing password and an empty one both count as not saved.
        return !TextUtils.isEmpty(prefs(context).getString(PASSWORD_KEY, null));
    }

    /** Queues the deletion of a period (PeriodRecord JSON) for the next sync. */
    public static void markDeleted(String period) {
        try {
            // Type 1 is a deletion, so there is no new period.
            queue().add(new PendingAction(1, period, null));
        } catch (Exception e) {
            Log.e("AccountPrefs", "markDeleted", e);
        }
    }

    /** Queues the replacement of a period by its edited version for the next sync. */
    public static void updateRecord(String period, String newPeriod) {
        try {
            // Type 2 carries both the old period and the edited one.
            queue().add(new PendingAction(2, period, newPeriod));
        } catch (Exception e) {
            Log.e("AccountPrefs", "updateRecord", e);
        }
    }

    public static PendingAction getNextPendingAction() {
        try {
            // Returns the head of the queue without removing it, or null when reading fails; once
            // the action is handled, removeNextPendingAction takes it off.
            return (PendingAction) queue().peek();
        } catch (Exception e) {
            Log.e("AccountPrefs", "getNextPendingAction", e);
            return null;
        }
    }

    public static void removeNextPendingAction() {
        try {
            queue().remove();
        } catch (Exception e) {
            Log.e("AccountPrefs", "removeNextPendingAction", e);
        }
    }

    private static PersistentQueue queue() {
        // Builds a new queue object over the same backup_actions file on each call, with Gson
        // converting PendingAction to and from its stored form.
        return new PersistentQueue(new File(appContext.getFilesDir(), "backup_actions"),
                new GsonConverter(new Gson(), PendingAction.class));
    }
}
