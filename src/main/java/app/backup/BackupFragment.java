/*
 * Runs backup-server operations off the main thread and reports each outcome to the hosting
 * activity. The fragment retains its instance so a running task survives activity recreation.
 * onAttach captures the activity as the ResultListener and onDetach clears it, so a result is
 * delivered only while an activity is attached. Each public method wraps one BackupServerUtils
 * call in an AsyncTask and tags its result with that method's own request code.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.SetupActivity;

public class BackupFragment extends Fragment {
	private ResultListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// ResultListener, so every host activity must implement it.
		listener = (ResultListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment alive across configuration changes, along with the listener field
		// that the running tasks' callbacks read.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}	

	public void startSync(final Context context, final boolean fromSettings) {
		// Uses execute, which runs on AsyncTask's default serial executor, while the other two
		// methods run on the thread pool.
		new AsyncTask<Void, Void, app.backup.BackupResult>() {
			@Override
			protected app.backup.BackupResult doInBackground(Void... params) {
				return BackupServerUtils.sync(context, fromSettings);
			}
			
			@Override
			protected void onPostExecute(app.backup.BackupResult result) {
				// A result that arrives while no activity is attached is dropped, not queued.
				if (listener != null) {
					listener.onResult(result, 10002);
				}
			}
		}.execute(new Void[0]);
	}
	
	public void requestPasswordReset(final Context context, final String username) {
		new AsyncTask<Void, Void, app.backup.BackupResult>() {
			@Override
			protected app.backup.BackupResult doInBackground(Void... params) {
				return BackupServerUtils.requestPasswordReset(context, username);
			}

			@Override
			protected void onPostExecute(app.backup.BackupResult result) {
				if (listener != null) {
					listener.onResult(result, 10001);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public void signUp(final Context context, final String userEmail,
			final String password, final boolean downloadBackup) {
		new AsyncTask<Void, Void, app.backup.BackupResult>() {
			@Override
			protected app.backup.BackupResult doInBackground(Void... params) {
				app.backup.BackupResult result = BackupServerUtils.signUp(context, userEmail, password);
				// An address that is already registered falls back to a login with the same
				// credentials, so signing up twice acts as a login.
				if (result == app.backup.BackupResult.ACCOUNT_USED) {
					result = BackupServerUtils.login(context, userEmail, password);
				}
				if (result == app.backup.BackupResult.SUCCESS) {
					// The sync runs only after a successful signup or login, with downloadBackup
					// passed as fromSettings. Outside a setup restore, the sync's outcome is
					// discarded and the account result is reported.
					app.backup.BackupResult syncResult = BackupServerUtils.sync(context, downloadBackup);
					// during setup with a restore, the outcome of the sync is reported
					if (context instanceof SetupActivity && downloadBackup) {
						result = syncResult;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(app.backup.BackupResult result) {
				if (listener != null) {
					listener.onResult(result, 10004);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
}
