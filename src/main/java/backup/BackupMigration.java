package backup;

import com.zenrelix.periodlite.PeriodApp;

import android.text.TextUtils;

/**
 * A backup account came back with Android's own backup (a fresh install) but is not signed in
 * here: its data waits on the sync server for a login.
 */
public abstract class BackupMigration {
    public static boolean isPending() {
        PeriodApp context = PeriodApp.getInstance();
        return !TextUtils.isEmpty(AccountPrefs.getEmail(context)) && !AccountPrefs.isLoggedIn(context);
    }
}
