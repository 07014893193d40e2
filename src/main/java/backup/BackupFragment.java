/*
 * Runs the account and backup server calls from BackupServerUtils on AsyncTask background threads
 * and hands each BackupResult to the hosting activity, which must implement BackupCallback. The
 * fragment is retained across activity recreation, so a running task survives a rotation. onAttach
 * and onDetach point the callback at whichever activity is current, and a result that arrives
 * while no activity is attached is dropped. Each operation reports with a fixed request code:
 * 10001 for password reset, 10004 for sign-up/login, and 10002 for both sync and account deletion.
 */
package backup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.SetupActivity;

public class BackupFragment extends Fragment {

    /**
     * Set by onAttach and cleared by onDetach; read in onPostExecute on the main thread.
     */
    private BackupCallback callback;

    /**
     * Read at delivery time, so a task started under one activity reports to whichever activity is
     * attached when it finishes.
     */
    static BackupCallback getCallback(BackupFragment frag) {
        return frag.callback;
    }

    public void resetPassword(final Context context, final String email) {
        AsyncTask<Void, Void, BackupResult> uploadTask = new AsyncTask<Void, Void, BackupResult>() {
            @Override
            protected BackupResult doInBackground(Void... params) {
                return BackupServerUtils.requestPasswordReset(context, email);
            }

            @Override
            protected void onPostExecute(BackupResult backupResult) {
                if (getCallback(BackupFragment.this) != null) {
                    getCallback(BackupFragment.this).onBackupResult(backupResult, 10001);
                }
            }
        };
        // Runs on the shared thread pool, so it can overlap with other tasks instead of waiting in
        // the serial queue that execute() uses.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void signUpAndLogin(final Context context, final String email, final String password, final boolean restore) {
        AsyncTask<Void, Void, BackupResult> uploadTask = new AsyncTask<Void, Void, BackupResult>() {
            @Override
            protected BackupResult doInBackground(Void... params) {
                // An existing account (ACCOUNT_USED) falls back to a login with the same
                // credentials, and a sync follows whichever one succeeds. The sync result replaces
                // the returned result only for a restore started from SetupActivity. For example,
                // login SUCCESS followed by a restore giving NO_BACKUP_DATA returns NO_BACKUP_DATA
                // there, but SUCCESS from any other context.
                BackupResult result = BackupServerUtils.signUp(context, email, password);
                if (result == BackupResult.ACCOUNT_USED ) {
                    result = BackupServerUtils.loginUser(context, email, password);
                }
                if (result == BackupResult.SUCCESS ) {
                    BackupResult result2 = BackupServerUtils.syncBackup(context, restore);
                    if (context instanceof SetupActivity && restore) {
                        result = result2;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(BackupResult backupResult) {
                if (getCallback(BackupFragment.this) != null) {
                    getCallback(BackupFragment.this).onBackupResult(backupResult, 10004);
                }
            }
        };
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement BackupCallback.
        callback = (BackupCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the tasks' references to it stay
        // valid.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public void syncBackup(final Context context, final boolean restore) {
        AsyncTask<Void, Void, BackupResult> uploadTask = new AsyncTask<Void, Void, BackupResult>() {
            @Override
            protected BackupResult doInBackground(Void... params) {
                return BackupServerUtils.syncBackup(context, restore);
            }

            @Override
            protected void onPostExecute(BackupResult backupResult) {
                if (getCallback(BackupFragment.this) != null) {
                    getCallback(BackupFragment.this).onBackupResult(backupResult, 10002);
                }
            }
        };
        // Plain execute() queues on AsyncTask's serial executor, unlike the reset and sign-up
        // tasks.
        uploadTask.execute();
    }

    public void deleteAccount(final Context context) {
        AsyncTask<Void, Void, BackupResult> uploadTask = new AsyncTask<Void, Void, BackupResult>() {
            @Override
            protected BackupResult doInBackground(Void... params) {
                return BackupServerUtils.deleteUser(context);
            }

            @Override
            protected void onPostExecute(BackupResult backupResult) {
                if (getCallback(BackupFragment.this) != null) {
                    // Reports with the same request code as syncBackup.
                    getCallback(BackupFragment.this).onBackupResult(backupResult, 10002);
                }
            }
        };
        uploadTask.execute();
    }
}
