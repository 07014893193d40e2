/*
 * Tests sign-up, backup upload, restore, password reset, logout and account deletion through the
 * real dialogs, BackupService and BackupServerUtils. They run against a SyncHandler served on a
 * fresh StandInServer for each test, and read what the app sent straight from the handler's
 * accounts. Work started by a dialog finishes in the background, so await idles the main looper
 * and sleeps until the dialog finishes. setUp sets sync.url before TestState.reset, so reset keeps
 * it and only fills the other server settings.
 */
package backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;


import com.zenrelix.periodlite.BackupAccountDialog;
import com.zenrelix.periodlite.BackupDialog;
import com.zenrelix.periodlite.DeleteAccountDialog;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.backup.BackupService;
import com.zenrelix.periodlite.backup.PrivacyActivity;
import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import app.period.TestState;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.period.PeriodDatabase;
import standin.server.StandInServer;
import standin.server.SyncHandler;

/** The backup jobs against the sync stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BackupSyncTest {
    private static final String EMAIL = "ann@mail.example";
    private StandInServer server;
    private SyncHandler sync;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a new server for each test starts without
        // another test's accounts.
        server = new StandInServer(0);
        sync = new SyncHandler();
        server.add("/apps", sync);
        server.add("/appdelete", sync);
        // This is set before TestState.reset, which only fills settings still unset, so the app's
        // sync calls reach this server.
        System.setProperty("sync.url", server.url());
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        AccountPrefs.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps other test classes from inheriting this stopped server's
        // URL, because reset fills only unset settings.
        System.clearProperty("sync.url");
    }

    /** The account the app made on the stand-in, whatever app name the app files it under. */
    private SyncHandler.Account account() {
        for (java.util.Map.Entry<String, SyncHandler.Account> entry : sync.accounts.entrySet()) {
            // Keys end in "/" plus the email, so matching on that suffix finds the account
            // whatever name the app files it under.
            if (entry.getKey().endsWith("/" + EMAIL)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // This allows at most 200 rounds of 20 ms, about four seconds; idling each round runs
        // callbacks that background work posts to the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more so that a timeout fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    private Activity signUp(String email) throws Exception {
        return signUp(email, false);
    }

    /** firstTime: the dialog as home opens it for a first login, which restores the backup. */
    private Activity signUp(String email, boolean firstTime) throws Exception {
        android.content.Intent intent = new android.content.Intent(context, BackupAccountDialog.class)
                .putExtra("backup_first_time", firstTime);
        Activity dialog = Robolectric.buildActivity(BackupAccountDialog.class, intent).setup().get();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.findViewById(R.id.login_button).performClick();
        return dialog;
    }

    /**
     * This gives one row in each table, so a backup's period and day_record arrays each hold one
     * entry.
     */
    private void storeSomeData() {
        PeriodDatabase db = new PeriodDatabase(context);
        assertTrue(db.addPeriodRecord(new PeriodRecord(2024, 0, 5, 5, 28, 14)));
        assertTrue(db.addDayRecord(new DayRecord(2024, 0, 6)));
    }

    private int rows(String table) {
        try (Cursor c = new PeriodDatabase(context).getDatabase().query(table, null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void signUpMakesAccountAndMalformedEmailIsRefused() throws Exception {
        Activity refused = signUp("ann.mail.example");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sync.accounts.isEmpty());
        assertFalse(refused.isFinishing());

        Activity dialog = signUp(EMAIL);
        await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertNotNull(account());
        assertTrue(AccountPrefs.isLoggedIn(context));
        // A successful sign-up also marks data as changed for Android's BackupManager.
        assertTrue(shadowOf(new android.app.backup.BackupManager(context)).isDataChanged());
    }

    @Test
    public void backupSendsDataAndServiceRunsQueuedBackup() throws Exception {
        await(signUp(EMAIL)::isFinishing);
        storeSomeData();
        AccountPrefs.setBackupEnabled(context, true);
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        // onHandleWork is not public, so it is called by reflection, which runs the backup on this
        // thread before the checks.
        java.lang.reflect.Method work = BackupService.class.getDeclaredMethod("onHandleWork", android.content.Intent.class);
        work.setAccessible(true);
        work.invoke(service, new android.content.Intent());
        SyncHandler.Account account = account();
        assertEquals(1, account.backup.getJSONObject("database").getJSONArray("period").length());
        assertEquals(1, account.backup.getJSONObject("database").getJSONArray("day_record").length());
        // A successful backup clears dataChanged.
        assertFalse(AccountPrefs.load(context).dataChanged);

        Activity dialog = Robolectric.buildActivity(BackupDialog.class).setup().get();
        dialog.findViewById(R.id.backup_now).performClick();
        await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void loginOnFreshInstallRestoresData() throws Exception {
        await(signUp(EMAIL)::isFinishing);
        storeSomeData();
        // The data is uploaded, then wiped locally and the account forgotten, so only the restore
        // can bring the rows back.
        assertEquals(BackupResult.SUCCESS, BackupServerUtils.syncBackup(context, false));
        new PeriodDatabase(context).deleteAllData();
        AccountPrefs.clearAccount(context);

        // With firstTime set, the login restores the backup, leaving exactly the one uploaded row
        // in each table.
        await(signUp(EMAIL, true)::isFinishing);
        assertEquals(1, rows("period"));
        assertEquals(1, rows("day_record"));
    }

    @Test
    public void restoreWithAStalePasswordReportsAuthFailure() throws Exception {
        await(signUp(EMAIL)::isFinishing);
        // The password was changed from another device: the one stored here is no longer taken.
        account().password = Sha1Helper.sha1("changed");
        assertEquals(BackupResult.AUTH_FAILED, BackupServerUtils.syncBackup(context, true));
    }

    /** A new install holds its own rows under the _ids the backup's rows have; login keeps both. */
    @Test
    public void loginFromHomeKeepsLocalRowsAndBringsBackupBack() throws Exception {
        await(signUp(EMAIL)::isFinishing);
        storeSomeData();
        assertEquals(BackupResult.SUCCESS, BackupServerUtils.syncBackup(context, false));
        // The handle is closed and the caches cleared before the file is deleted, so the next
        // PeriodDatabase opens a new, empty file.
        new PeriodDatabase(context).getDatabase().close();
        TestState.reset();
        context.deleteDatabase("perioddb");
        AccountPrefs.clearAccount(context);
        PeriodDatabase db = new PeriodDatabase(context);
        // These local rows take the first _ids, the same ones the backup's rows carry.
        assertTrue(db.addPeriodRecord(new PeriodRecord(2024, 6, 16, 5, 28, 14)));
        assertTrue(db.addDayRecord(new DayRecord(2024, 11, 5)));

        await(signUp(EMAIL)::isFinishing);
        Activity dialog = Robolectric.buildActivity(BackupDialog.class).setup().get();
        dialog.findViewById(R.id.backup_now).performClick();
        await(dialog::isFinishing);
        // The local and restored rows are both kept, two in each table, and the local day record
        // is still readable.
        assertEquals(2, rows("period"));
        assertEquals(2, rows("day_record"));
        assertNotNull(db.getDayRecord(2024, 11, 5));
        // Syncing after the merge adds no local rows and uploads both periods.
        assertEquals(BackupResult.SUCCESS, BackupServerUtils.syncBackup(context, false));
        assertEquals(2, rows("period"));
        assertEquals(2, account().backup.getJSONObject("database").getJSONArray("period").length());
    }

    @Test
    public void resetLogoutAndDeleteAccount() throws Exception {
        await(signUp(EMAIL)::isFinishing);
        // A reset for the known email succeeds and is counted once; an unknown email gets
        // NO_ACCOUNT.
        assertEquals(BackupResult.SUCCESS, BackupServerUtils.requestPasswordReset(context, EMAIL));
        assertEquals(1, account().resetRequests);
        assertEquals(BackupResult.NO_ACCOUNT, BackupServerUtils.requestPasswordReset(context, "nobody@mail.example"));

        Activity dialog = Robolectric.buildActivity(BackupDialog.class).setup().get();
        dialog.findViewById(R.id.logout_button).performClick();
        // The logout click takes effect at once, so deleting the account afterwards fails
        // authentication.
        assertFalse(AccountPrefs.isLoggedIn(context));
        assertEquals(BackupResult.AUTH_FAILED, BackupServerUtils.deleteUser(context));

        // Logging in again through BackupServerUtils gives the delete dialog an account to delete.
        assertEquals(BackupResult.SUCCESS, BackupServerUtils.loginUser(context, EMAIL, "secret"));
        Activity delete = Robolectric.buildActivity(DeleteAccountDialog.class).setup().get();
        delete.findViewById(R.id.delete_account_ok).performClick();
        await(delete::isFinishing);
        assertNull(account());
        assertFalse(AccountPrefs.isLoggedIn(context));
    }

    @Test
    public void privacyScreenIsOkOnlyOnConfirm() {
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Going back cancels; only the confirm button returns RESULT_OK.
        privacy.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
        privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        android.widget.TextView link = privacy.findViewById(R.id.privacy_link);
        // The link's URL is read from the first URLSpan on its text.
        assertEquals("http://www.company.example/privacy.html",
                ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.URLSpan.class)[0].getURL());
    }
}
