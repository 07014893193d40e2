/*
 * Talks to the remote backup service through RestClient and maps HTTP status codes to BackupResult
 * values. Signup and login store the username and the SHA-1 hex of the password through
 * BackupManager2. Every download, upload or period-edit call reads that BackupInfo back and
 * returns AUTH_FAILED when no user is logged in. sync combines the pieces: it either restores from
 * the server, falling back to an upload, or flushes queued period edits, uploads a full export and
 * downloads it again. Exceptions and unmatched status codes leave the NETWORK_ERROR default.
 */
package app.backup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenrelix.periodlite.SetupActivity;

import period.LocaleUtils;
import period.MasterDataManager;
import period.PeriodDatabase;
import period.PeriodMasterData;
import period.RestClient;

public class BackupServerUtils {
	private static final String TAG = "BackupServerUtils";

	/**
	 * Carries a download's status and body together. The constructor defaults to NETWORK_ERROR
	 * with no data, so a thrown exception or an unmatched status code leaves that result.
	 */
	public static class DownloadResult {
        public DownloadResult() {
            status = BackupResult.NETWORK_ERROR;
            data = null;
        }

        BackupResult status;
        String data;
    }

	/**
	 * Drains the pending-action queue in order. It peeks before sending and removes an action only
	 * after the server answers SUCCESS, so a failed action stays at the head and is sent first
	 * next time. Returns true once the queue is empty and false on the first failure, without
	 * trying the actions behind it.
	 */
	public static boolean sendPendingActions(Context context) {
		while (true) {
            PendingAction action = BackupManager2.peekPendingAction();
            if (action == null) {
                return true;
            }

            BackupResult result;
            // type 1 marks a deleted period
            if (action.getType() == 1) {
                result = deletePeriodOnServer(context, action.getPeriod());
            } else {
                result = updatePeriodOnServer(context, action.getPeriod(), action.getNewPeriod());
            }

            if (result != BackupResult.SUCCESS) {
				return false;
			}
			BackupManager2.removePendingAction();
		}
	}

	/**
	 * exportTo writes the local database into the builder, and the builder's contents are
	 * uploaded. An export failure returns DATABASE_ERROR without any network call.
	 */
	public static BackupResult backup(Context context) {
        StringBuilder log = new StringBuilder();

        if (!BackupDatabase.exportTo(context, log)) {
        	return BackupResult.DATABASE_ERROR;
		}

        return uploadBackupData(context, log.toString());
	}

	private static DownloadResult downloadBackup(Context context) {
        DownloadResult result = new DownloadResult();
		BackupInfo info = BackupManager2.getBackupInfo(context);
		if (!info.loggedIn) {
			result.status = BackupResult.AUTH_FAILED;
			return result;
		}

		try {
			String backupUrl = BackupUrls.backupsUrl("Bloom",
					info.username, info.password);
			RestClient client = new RestClient(backupUrl);
			client.addHeader("WWW-Authenticate", info.password);
			client.execute(1);
			int responseCode = client.getStatusCode();
			// A 200 with an empty body and a 204 both mean NO_BACKUP_DATA, and 401 means
			// AUTH_FAILED. Any other code keeps NETWORK_ERROR.
			if (responseCode == 200) {
				result.data = client.getResponseBody();
				if (!TextUtils.isEmpty(result.data)) {
					result.status = BackupResult.SUCCESS;
				} else {
					result.status = BackupResult.NO_BACKUP_DATA;
				}
			} else if (responseCode == 204) {
				result.status = BackupResult.NO_BACKUP_DATA;
			} else if (responseCode == 401) {
				result.status = BackupResult.AUTH_FAILED;
			}
		} catch (Exception e) {
			Log.e(TAG, "requestPasswordReset failed", e);
		}

		return result;
	}

	public static BackupResult login(Context context, String userEmail, String password) {
		BackupResult result = BackupResult.NETWORK_ERROR;
        try {
			// The password is sent and stored as its SHA-1 hex digest.
			String hashedPassword = Sha1Helper.sha1(password);
			String loginUrl = BackupUrls.loginUrl("Bloom", userEmail);
			RestClient client = new RestClient(loginUrl);
			client.addParam("password", hashedPassword);
			client.execute(2);

			int responseCode = client.getStatusCode();
			if (responseCode == 200) {
				BackupInfo info = new BackupInfo();
				info.username = userEmail;
				info.password = hashedPassword;
				info.loggedIn = true;
				// Success needs both a 200 response and a successful save of the credentials. If
				// the save fails, the result stays NETWORK_ERROR even though the server accepted
				// the login.
				if (BackupManager2.saveBackupInfo(context, info)) {
					result = BackupResult.SUCCESS;
				}
			} else if (responseCode == 401) {
				result = BackupResult.AUTH_FAILED;
			}
		} catch (Exception e) {
			Log.e(TAG, "requestPasswordReset failed", e);
		}

		return result;
	}

	public static BackupResult requestPasswordReset(Context context, String userEmail) {
		BackupResult result = BackupResult.NETWORK_ERROR;

		try {
			String resetUrl = BackupUrls.resetPasswordUrl("Bloom",
					userEmail);
			RestClient client = new RestClient(resetUrl);
			client.addParam("locale", LocaleUtils.getLanguageCode());
			client.execute(2);
			int responseCode = client.getStatusCode();
			Log.d(TAG, "reset-pass response: " + responseCode);

			// 200 maps to SUCCESS and 204 to NO_ACCOUNT. Any other code keeps NETWORK_ERROR.
			if (responseCode == 200) {
				result = BackupResult.SUCCESS;
			} else if (responseCode == 204) {
				result = BackupResult.NO_ACCOUNT;
			}
		} catch (Exception e) {
			Log.e(TAG, "requestPasswordReset failed", e);
		}

		return result;
	}

	/**
	 * Any download status other than SUCCESS is passed through unchanged. An import failure turns
	 * SUCCESS into DATABASE_ERROR.
	 */
	public static BackupResult restoreBackup(Context context) {
		DownloadResult result = downloadBackup(context);
		if (result.status != BackupResult.SUCCESS) {
			return result.status;
		}
		
		if (!BackupDatabase.importFrom(context, result.data)) {
			result.status = BackupResult.DATABASE_ERROR;
		}

		return result.status;
	}

	/**
	 * Sends a delete command for one period date with the stored hash. On 200 the last-backup time
	 * is refreshed as well.
	 */
	private static BackupResult deletePeriodOnServer(Context context, String date) {
        BackupResult result = BackupResult.NETWORK_ERROR;
        BackupInfo info = BackupManager2.getBackupInfo(context);
		if (!info.loggedIn) {
			return BackupResult.AUTH_FAILED;
		}

		try {
			String modifyUrl = BackupUrls.modifyPeriodUrl("Bloom",
					info.username);
			RestClient client = new RestClient(modifyUrl);
			client.addParam("command", "delete");
			client.addParam("period", date);
			client.addParam("password", info.password);
			// The device model is sent only when Build.MODEL is non-empty.
			String deviceName = Build.MODEL;
			if (!TextUtils.isEmpty(deviceName)) {
				client.addParam("device", deviceName);
			}
			client.execute(2);
			int responseCode = client.getStatusCode();
			if (responseCode == 200) {
				result = BackupResult.SUCCESS;
				BackupManager2.updateLastBackupTime(context);
			} else if (responseCode == 401) {
				result = BackupResult.AUTH_FAILED;
			}
		} catch (Exception e) {
			Log.e(TAG, "sendDeleteToSever failed", e);
		}

		return result;
	}


	/**
	 * Works like deletePeriodOnServer, but sends an update command carrying both the old date and
	 * the new one.
	 */
	private static BackupResult updatePeriodOnServer(Context context, String oldDate, String date) {
        BackupResult result = BackupResult.NETWORK_ERROR;
        BackupInfo info = BackupManager2.getBackupInfo(context);
		if (!info.loggedIn) {
			return BackupResult.AUTH_FAILED;
		}

		try {
			String modifyUrl =  BackupUrls.modifyPeriodUrl("Bloom",
					info.username);
			RestClient client = new RestClient(modifyUrl);
			client.addParam("command", "update");
			client.addParam("period", date);
			client.addParam("old", oldDate);
			client.addParam("password", info.password);
			String deviceName = Build.MODEL;
			if (!TextUtils.isEmpty(deviceName)) {
				client.addParam("device", deviceName);
			}
			client.execute(2);
			int responseCode = client.getStatusCode();
			if (responseCode == 200) {
				result = BackupResult.SUCCESS;
				BackupManager2.updateLastBackupTime(context);
			} else if (responseCode == 401) {
				result = BackupResult.AUTH_FAILED;
			}
		} catch (Exception e) {
			Log.e(TAG, "sendDeleteToSever failed", e);
		}

		return result;		
	}

	public static BackupResult signUp(Context context, String userEmail, String password) {
        BackupResult result = BackupResult.NETWORK_ERROR;

		try {
			String hashedPassword = Sha1Helper.sha1(password);

			String userUrl = BackupUrls.userUrl("Bloom");
			RestClient client = new RestClient(userUrl);
			client.addParam("password", hashedPassword);
			client.addParam("username", userEmail);
			client.execute(2);
			int responseCode = client.getStatusCode();
			Log.d(TAG, "signup status code: " + responseCode);

			if (responseCode == 200) {
				BackupInfo info = new BackupInfo();
				info.username = userEmail;
				info.password = hashedPassword;
				info.loggedIn = true;
				if (BackupManager2.saveBackupInfo(context, info)) {
					result = BackupResult.SUCCESS;
				}
			} else if (responseCode == 409) {
				result = BackupResult.ACCOUNT_USED;
			}
		} catch (Exception e) {
			Log.e(TAG, "requestPasswordReset failed", e);
		}

		return result;		
	}

	/**
	 * When fromSettings is true, the server copy is restored first. A successful restore reloads
	 * the averages, and NO_BACKUP_DATA uploads the local data instead. When it is false, pending
	 * actions are flushed, a full backup is uploaded and the server copy is then restored. In that
	 * branch the restore's own result is ignored and the backup result is returned.
	 */
	public static BackupResult sync(Context context, boolean fromSettings) {
		if (fromSettings) {
			BackupResult result = restoreBackup(context);
			if (result == BackupResult.SUCCESS) {
				PeriodDatabase db = new PeriodDatabase(context);
				PeriodMasterData pmd = MasterDataManager.refresh(context, PeriodMasterData.get(context));
				// Averages are saved only when loadAveragePeriod returns true.
				if (db.loadAveragePeriod(pmd)) {
					MasterDataManager.saveAverages(context, pmd);
				}
			} else if (result == BackupResult.NO_BACKUP_DATA) {
				result = backup(context);
				// During setup the upload's outcome is replaced: unless authentication failed, the
				// caller still sees NO_BACKUP_DATA.
				if (context instanceof SetupActivity && result != BackupResult.AUTH_FAILED) {
					result = BackupResult.NO_BACKUP_DATA;
				}
			} else {
				Log.e(TAG, "restore backup failed");
			}
			return result;
		} else {
            // A failed pending action ends the sync before any upload and returns NETWORK_ERROR,
            // whatever the action's own result was.
            if (!sendPendingActions(context)) {
				Log.e(TAG, "actions backup failed");
				return BackupResult.NETWORK_ERROR;
			}

			BackupResult result = backup(context);
			if (result != BackupResult.SUCCESS) {
				return result;
			}
			if (restoreBackup(context) == BackupResult.SUCCESS) {
				PeriodDatabase db = new PeriodDatabase(context);
				PeriodMasterData pmd = MasterDataManager.refresh(context, PeriodMasterData.get(context));
				if (db.loadAveragePeriod(pmd)) {
					MasterDataManager.saveAverages(context, pmd);
				}
			}
			return result;
		}
	}

	/**
	 * Uploads the exported string together with the stored hash. A 200 updates the last-backup
	 * time, and 401 gives AUTH_FAILED.
	 */
	private static BackupResult uploadBackupData(Context context, String data) {
        BackupResult result = BackupResult.NETWORK_ERROR;
        BackupInfo info = BackupManager2.getBackupInfo(context);
		if (!info.loggedIn) {
			return BackupResult.AUTH_FAILED;
		}

		try {
			String userBackUpsUrl = BackupUrls.userBackupsUrl(
					"Bloom", info.username);
			RestClient client = new RestClient(userBackUpsUrl);
			client.addParam("backUpData", data);
			client.addParam("password", info.password);
			String deviceName = Build.MODEL;
			if (!TextUtils.isEmpty(deviceName)) {
				client.addParam("device", deviceName);
			}
			client.execute(2);

			int responseCode = client.getStatusCode();
			if (responseCode == 200) {
				result = BackupResult.SUCCESS;
				BackupManager2.updateLastBackupTime(context);
			} else if (responseCode == 401) {
				result = BackupResult.AUTH_FAILED;
			}
		} catch (Exception e) {
			Log.e(TAG, "uploadBackupToSever failed", e);
		}

		return result;
	}
}
