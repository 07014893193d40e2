/*
 * Confirms and carries out deletion of the user's backup account. OK shows a progress dialog,
 * keeps the screen on and asks a BackupFragment to delete the account, with this activity as its
 * BackupCallback. onBackupResult hides the progress, clears the screen flag and picks the outcome.
 * Success and authentication failure both clear the stored account and finish with RESULT_OK plus
 * extras naming destinations and a message. Any other result shows a network error toast and
 * leaves the dialog open. parentKey comes from the launching intent or saved state and is sent
 * back unchanged.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.ProgressDialogFragment;

import backup.AccountPrefs;
import backup.ActivityTracker;
import backup.BackupCallback;
import backup.BackupFragment;
import backup.BackupResult;

import period.ThemeManager;
import period.ToastHelper;
import app.period.PinLockManager;

import analytics.Analytics;
import analytics.AnalyticsEvent;

public class DeleteAccountDialog extends AppCompatActivity implements BackupCallback {

    /**
     * Copied from the launching intent and returned under parent_key in both RESULT_OK intents. It
     * is saved in onSaveInstanceState so it survives recreation.
     */
    private String parentKey;

    View.OnClickListener okClickListener = this::startBackup;

    private void startBackup(View view) {
        Window window = getWindow();
        // onBackupResult clears this flag again, so the screen is held on only while the deletion
        // runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentManager fragmentManager = getSupportFragmentManager();
        BackupFragment backupFragment;
        // show throws IllegalStateException once instance state is saved. The exception is
        // ignored, so the deletion still starts, just without a progress dialog.
        try {
            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            progressDialog.show(fragmentManager, "backup_progress_dialog");
        } catch (IllegalStateException e) {}
        // An existing fragment with the same tag is reused, so a second tap or a recreated
        // activity does not add another one.
        backupFragment = (BackupFragment) fragmentManager.findFragmentByTag("BackupTaskFragment");
        if (backupFragment == null) {
            backupFragment = new BackupFragment();
            fragmentManager.beginTransaction().add(backupFragment, "BackupTaskFragment").commitAllowingStateLoss();
        }
        backupFragment.deleteAccount(this);
    }

    private void closeDialog(View view) {
        finish();
    }

    /**
     * Sends destinations {1}, message duration 0 and the auth_failed_warning text. It clears the
     * stored account, as the success path does.
     */
    private void finishWithAuthFailed() {
        int[] destinations = new int[]{1};
        Intent returnIntent = new Intent();
        returnIntent.putExtra("destination_card_tag_key", (String) null);
        returnIntent.putExtra("destination_fragment_key", destinations);
        returnIntent.putExtra("message_key", this.getResources().getString(R.string.auth_failed_warning));
        returnIntent.putExtra("message_duration_key", 0);
        returnIntent.putExtra("parent_key", parentKey);
        AccountPrefs.clearAccount(this.getApplicationContext());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Differs from the auth-failure path in passing destinations {1, 0} and message duration -1,
     * and in logging an analytics event.
     */
    private void finishWithSuccess() {
        int[] destinations = new int[]{1, 0};
        Intent returnIntent = new Intent();
        returnIntent.putExtra("destination_card_tag_key", (String) null);
        returnIntent.putExtra("destination_fragment_key", destinations);
        returnIntent.putExtra("message_key", this.getResources().getString(R.string.backup_account_deleted));
        returnIntent.putExtra("message_duration_key", -1);
        returnIntent.putExtra("parent_key", parentKey);
        AccountPrefs.clearAccount(this.getApplicationContext());
        Analytics.logEvent(new AnalyticsEvent("nobackup", "backup"));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackupResult(BackupResult result, int operation) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment progressDialog = fragmentManager.findFragmentByTag("backup_progress_dialog");
            // Looks up the progress dialog by the tag used in startBackup.
            // dismissAllowingStateLoss lets this callback dismiss it even after state is saved,
            // and any failure is only logged.
            if (progressDialog != null && progressDialog instanceof ProgressDialogFragment) {
                ProgressDialogFragment prg = (ProgressDialogFragment) progressDialog;
                prg.dismissAllowingStateLoss();
            }
        } catch (Exception ex) {
            Log.e("DeleteAccountDialog", "onPostExecute", ex);
        }

        switch (result) {
            case SUCCESS:
                finishWithSuccess();
                break;
            case AUTH_FAILED:
                finishWithAuthFailed();
                break;
            // Every other result keeps the activity open with a cancelled result, and the OK
            // listener stays attached, so OK can be pressed again.
            default:
                ToastHelper.showShortToast(this.getApplicationContext(), R.string.network_error_warning);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyDialogTheme(this);
        this.setContentView(R.layout.delete_account_dialog);
        // Cancelled by default, so the cancel button, back, and a closed dialog without success
        // all report RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Button cancel_button = findViewById(R.id.delete_account_cancel);
        if (cancel_button != null) {
            cancel_button.setOnClickListener(this::closeDialog);
        }
        Button ok_button = findViewById(R.id.delete_account_ok);
        if (ok_button != null) {
            ok_button.setOnClickListener(okClickListener);
        }

        // A fresh start reads parent_key from the intent extras; a recreation reads the copy
        // stored in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent questionIntent = this.getIntent();
            Bundle extras = questionIntent.getExtras();
            if (extras != null) {
                parentKey = extras.getString("parent_key", null);
            }
        } else {
            parentKey = savedInstanceState.getString("parent_key", null);
        }
    }

    /**
     * Pause and resume are reported to ActivityTracker and PinLockManager, which may show the lock
     * screen on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("parent_key", parentKey);
    }
}
