/*
 * Performs the cloud-backup protocol against the sync server: account sign-up, login, password
 * reset and deletion; uploading a full JSON export of the local database; queued per-period delete
 * and update calls; and downloading and importing a backup. Credentials come from AccountPrefs,
 * where login and sign-up store the email together with a SHA-1 hex of the password, and later
 * calls send that stored hash. Each network method starts from NETWORK_ERROR and changes only on a
 * recognised status code, so exceptions and unexpected codes report NETWORK_ERROR. syncBackup
 * chains the pieces, and the methods block while the request runs; BackupFragment calls them from
 * background tasks.
 */
package backup;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenrelix.periodlite.SetupActivity;

import app.period.CycleInfo;
import app.period.LocaleUtils;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.RestClient;

public abstract class BackupServerUtils {

    private static String TAG = "BackupServerUtils";

    /**
     * Drains the pending-action queue from the head. An action is removed only after the server
     * accepted it, so the first failure leaves it at the head and returns false, keeping it and
     * every later action for the next sync. Returns true once the queue is empty, including when
     * it was empty to begin with.
     */
    public static boolean flushPendingActions(Context context) {
        while (true) {
            PendingAction action = AccountPrefs.getNextPendingAction();
            if (action == null) {
                return true;
            }
            BackupResult result;
            // type 1 marks a deleted period, any other type an updated one
            if (action.getType() == 1) {
                result = sendDeleteToServer(context, action.getPeriod());
            } else {
                result = sendUpdateToServer(context, action.getPeriod(), action.getNewPeriod());
            }
            if (result != BackupResult.SUCCESS) {
                return false;
            }
            AccountPrefs.removeNextPendingAction();
        }
    }

    /**
     * Exports the local database into one JSON string and uploads it; a failed export returns
     * DATABASE_ERROR without any network call.
     */
    public static BackupResult backupDatabase(Context context) {
        StringBuilder jsonBackup = new StringBuilder();
        if (!BackupDatabase.exportDatabase(context, jsonBackup)) {
            return BackupResult.DATABASE_ERROR;
        }
        return uploadBackupToServer(context, jsonBackup.toString());
    }

    public static BackupResult deleteUser(Context context) {
        BackupResult result = BackupResult.NETWORK_ERROR;
        AccountState accountState = AccountPrefs.getAccountState(context);
        if (!accountState.loggedIn) {
            return BackupResult.AUTH_FAILED;
        }
        try {
            String url = BackupUrls.buildDeleteAppUrl();
            RestClient client = new RestClient(url);
            client.addParam("userGuid", accountState.userName);
            client.addParam("password", accountState.password);
            client.addParam("authToken", ConfigKeys.buildKey(accountState.userName));
            client.addParam("app", "Bloom");
            client.performRequest(2);
            // A 200 status gives SUCCESS and 400 or 401 give AUTH_FAILED. Any other code, or any
            // Throwable including Errors, leaves NETWORK_ERROR. The authToken is the SHA-1 key
            // that ConfigKeys builds from the user name.
            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                result = BackupResult.SUCCESS;
            } else if (statusCode == 400 || statusCode == 401) {
                result = BackupResult.AUTH_FAILED;
            }

        } catch (Throwable e) {
            Log.e(TAG, "deleteUser failed", e);
        }

        return result;
    }

    /**
     * Downloads the user's backup. The status stays at the NETWORK_ERROR default unless the server
     * answers 200 with a body (SUCCESS), 200 with an empty body or 204 (NO_BACKUP_DATA), or 401
     * (AUTH_FAILED). backupData is set on any 200, even an empty one.
     */
    static private BackupFetchResult fetchBackupData(Context context) {
        BackupFetchResult backupFetchResult = new BackupFetchResult();

        AccountState accountState = AccountPrefs.getAccountState(context);
        if (!accountState.loggedIn) {
            backupFetchResult.status = BackupResult.AUTH_FAILED;
            return backupFetchResult;
        }

        try {
            String url = BackupUrls.buildAuthBackupsUrl("Bloom", accountState.userName, accountState.password);
            RestClient client = new RestClient(url);

            client.addHeader("WWW-Authenticate", accountState.password);
            client.performRequest(1);
            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                String body = client.getBody();
                backupFetchResult.backupData = body;
                if (!TextUtils.isEmpty(body)) {
                    backupFetchResult.status = BackupResult.SUCCESS;
                }
                else {
                    backupFetchResult.status = BackupResult.NO_BACKUP_DATA;
                }
            }
            else if (statusCode == 204) {
                backupFetchResult.status = BackupResult.NO_BACKUP_DATA;
            }
            else if (statusCode == 401) {
                backupFetchResult.status = BackupResult.AUTH_FAILED;
            }
        } catch (Exception e) {
            Log.e(TAG, "requestPasswordReset failed", e);
        }

        return backupFetchResult;
    }


    public static BackupResult loginUser(Context context, String email, String password) {
        BackupResult result = BackupResult.NETWORK_ERROR;

        try {
            // The server only ever receives the SHA-1 hex of the password, and that hash is what
            // gets stored for later requests.
            String password2 = Sha1Helper.sha1(password);
            String url = BackupUrls.buildLoginUrl("Bloom", email);
            RestClient client = new RestClient(url);

            client.addParam("password", password2);
            client.performRequest(2);
            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                AccountState accountState = new AccountState();
                accountState.userName = email;
                accountState.password = password2;
                accountState.loggedIn = true;
                // If the login succeeded but the account state could not be saved, the result
                // stays NETWORK_ERROR.
                boolean ok = AccountPrefs.saveAccountState(context, accountState);
                if (ok) {
                    result = BackupResult.SUCCESS;
                }
            }
            else if (statusCode == 401) {
                result = BackupResult.AUTH_FAILED;
            }
        } catch (Exception e) {
            Log.e(TAG, "requestPasswordReset failed", e);
        }

        return result;
    }


    public static BackupResult requestPasswordReset(Context context, String email) {
        BackupResult result = BackupResult.NETWORK_ERROR;

        try {
            String url = BackupUrls.buildResetUrl("Bloom", email);
            RestClient client = new RestClient(url);

            client.addParam("locale", LocaleUtils.getLanguage2());
            client.performRequest(2);
            int statusCode = client.getStatusCode();
            Log.d(TAG, "reset-pass response: " + statusCode);
            // A 200 means a reset was started; a 204 is read as no account for this email.
            if (statusCode == 200) {
                result = BackupResult.SUCCESS;
            }
            else if (statusCode == 204) {
                result = BackupResult.NO_ACCOUNT;
            }
        } catch (Exception e) {
            Log.e(TAG, "requestPasswordReset failed", e);
        }

        return result;
    }

    /**
     * Fetches, then imports. A fetch that is not SUCCESS is returned unchanged without touching
     * the database, and a failed import turns SUCCESS into DATABASE_ERROR.
     */
    public static BackupResult restoreFromServer(Context context) {
        BackupFetchResult fetchRes = fetchBackupData(context);
        if (fetchRes.status != BackupResult.SUCCESS) {
            return fetchRes.status;
        }

        if (!BackupDatabase.importDatabase(context, fetchRes.backupData)) {
            fetchRes.status = BackupResult.DATABASE_ERROR;
        }

        return fetchRes.status;
    }

    /**
     * Sends one queued period deletion; a 200 marks the account synced. The device model is added
     * only when the platform reports a non-empty one.
     */
    private static BackupResult sendDeleteToServer(Context context, String period) {
        BackupResult result = BackupResult.NETWORK_ERROR;

        AccountState accountState = AccountPrefs.getAccountState(context);
        if (!accountState.loggedIn) {
            return BackupResult.AUTH_FAILED;
        }

        try {
            String url = BackupUrls.buildModifyUrl("Bloom", accountState.userName);
            RestClient client = new RestClient(url);

            client.addParam("command", "delete");
            client.addParam("period", period);
            client.addParam("password", accountState.password);

            String device = Build.MODEL;
            if (!TextUtils.isEmpty(device)) {
                client.addParam("device", device);
            }

            client.performRequest(2);
            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                result = BackupResult.SUCCESS;
                AccountPrefs.markSynced(context);
            }
            else if (statusCode == 401) {
                result = BackupResult.AUTH_FAILED;
            }

        } catch (Exception e) {
            Log.e(TAG, "sendDeleteToSever failed", e);
        }

        return result;
    }

    /**
     * Same request as sendDeleteToServer but with command "update", sending the new period and the
     * old one it replaces.
     */
    private static BackupResult sendUpdateToServer(Context context, String oldPeriod, String newPeriod) {
        BackupResult result = BackupResult.NETWORK_ERROR;

        AccountState accountState = AccountPrefs.getAccountState(context);
        if (!accountState.loggedIn) {
            return BackupResult.AUTH_FAILED;
        }

        try {
            String url = BackupUrls.buildModifyUrl("Bloom", accountState.userName);
            RestClient client = new RestClient(url);

            client.addParam("command", "update");
            client.addParam("period", newPeriod);
            client.addParam("old", oldPeriod);
            client.addParam("password", accountState.password);

            String device = Build.MODEL;
            if (!TextUtils.isEmpty(device)) {
                client.addParam("device", device);
            }

            client.performRequest(2);
            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                result = BackupResult.SUCCESS;
                AccountPrefs.markSynced(context);
            }
            else if (statusCode == 401) {
                result = BackupResult.AUTH_FAILED;
            }

        } catch (Exception e) {
            Log.e(TAG, "sendDeleteToSever failed", e);
        }

        return result;
    }

    public static BackupResult signUp(Context context, String email, String password) {
        BackupResult result = BackupResult.NETWORK_ERROR;

        try {
            // Uses the same hashed password as loginUser, so an account created here can be logged
            // into later with the same plain password.
            String password2 = Sha1Helper.sha1(password);
            String url = BackupUrls.buildUsersUrl("Bloom");
            RestClient client = new RestClient(url);

            client.addParam("password", password2);
            client.addParam("username", email);
            client.performRequest(2);
            int statusCode = client.getStatusCode();
            Log.d(TAG, "signup status code: " + statusCode);
            if (statusCode == 200) {
                AccountState accountState = new AccountState();
                accountState.userName = email;
                accountState.password = password2;
                accountState.loggedIn = true;
                boolean ok = AccountPrefs.saveAccountState(context, accountState);
                if (ok) {
                    result = BackupResult.SUCCESS;
                }
            }
            else if (statusCode == 409) {
                result = BackupResult.ACCOUNT_USED;
            }

        } catch (Exception e) {
            Log.e(TAG, "requestPasswordReset failed", e);
        }

        return result;
    }

    /**
     * restore=true pulls the server copy into the local database. restore=false first flushes
     * pending actions, where any failure is reported as NETWORK_ERROR whatever the cause, then
     * uploads the full backup, then downloads and imports it again. For restore=false the upload
     * result is returned, and the import outcome only decides whether averages are recomputed.
     */
    public static BackupResult syncBackup(Context context, boolean restore) {

        if (restore) {
            BackupResult restoreResult = restoreFromServer(context);
            if (restoreResult == BackupResult.SUCCESS) {
                // After a successful import, the cycle averages are recomputed from the new data;
                // they are saved only when computeAveragePeriods returns true.
                PeriodDatabase db = new PeriodDatabase(context);
                CycleInfo master = CycleInfo.getInstance(context);
                master = MasterDataManager.loadMasterData(context, master);
                boolean mst = db.computeAveragePeriods(master);
                if (mst) {
                    MasterDataManager.saveAverages(context, master);
                }
            }
            else if (restoreResult == BackupResult.NO_BACKUP_DATA) {
                // With nothing on the server, the local database is uploaded instead to seed the
                // backup.
                BackupResult bres = backupDatabase(context);
                // During setup, every upload outcome except AUTH_FAILED is reported as
                // NO_BACKUP_DATA, so the caller learns nothing was restored. For example, an
                // upload SUCCESS or DATABASE_ERROR both become NO_BACKUP_DATA.
                if ((context instanceof SetupActivity) && (bres != BackupResult.AUTH_FAILED)) {
                    bres = BackupResult.NO_BACKUP_DATA;
                }
                return bres;
            }
            else {
                // Fetch and import errors such as NETWORK_ERROR, AUTH_FAILED or DATABASE_ERROR are
                // logged and returned as they are.
                Log.e(TAG, "restore backup failed");
            }
            return restoreResult;
        }

        else {
            boolean ok1 = flushPendingActions(context);
            if (!ok1) {
                Log.e(TAG, "actions backup failed");
                return BackupResult.NETWORK_ERROR;
            }

            BackupResult backupRes = backupDatabase(context);
            if (backupRes != BackupResult.SUCCESS) {
                return backupRes;
            }

            BackupResult restoreResult = restoreFromServer(context);
            if (restoreResult == BackupResult.SUCCESS) {
                PeriodDatabase db = new PeriodDatabase(context);
                CycleInfo master = CycleInfo.getInstance(context);
                master = MasterDataManager.loadMasterData(context, master);
                boolean mst = db.computeAveragePeriods(master);
                if (mst) {
                    MasterDataManager.saveAverages(context, master);
                }
            }

            return backupRes;
        }
    }

    /**
     * Uploads the JSON export with the stored hashed password. A 200 gives SUCCESS and marks the
     * account synced, a 401 gives AUTH_FAILED, and anything else gives NETWORK_ERROR. A logged-out
     * account returns AUTH_FAILED without a request.
     */
    private static BackupResult uploadBackupToServer(Context context, String jsonData) {
        BackupResult backupRes = BackupResult.NETWORK_ERROR;
        AccountState accountState = AccountPrefs.getAccountState(context);

        if (!accountState.loggedIn) {
            return BackupResult.AUTH_FAILED;
        }

        try {
            String url = BackupUrls.buildBackupsUrl("Bloom", accountState.userName);
            RestClient client = new RestClient(url);

            client.addParam("backUpData", jsonData);
            client.addParam("password", accountState.password);

            String device = Build.MODEL;
            if (!TextUtils.isEmpty(device)) {
                client.addParam("device", device);
            }

            client.performRequest(2);

            int statusCode = client.getStatusCode();
            if (statusCode == 200) {
                backupRes = BackupResult.SUCCESS;
                AccountPrefs.markSynced(context);
            } else if (statusCode == 401) {
                backupRes = BackupResult.AUTH_FAILED;
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadBackupToSever failed", e);
        }

        return backupRes;
    }

    /**
     * Pairs a fetch status with the raw response body. It defaults to NETWORK_ERROR with no data,
     * which is what callers see when the request throws.
     */
    public static class BackupFetchResult {
        BackupResult status = BackupResult.NETWORK_ERROR;
        String backupData = null;
    }

}
