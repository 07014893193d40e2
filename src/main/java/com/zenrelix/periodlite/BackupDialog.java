/*
 * Dialog-themed activity for a signed-in account: it shows the stored user name and, when one is
 * recorded, how long ago the last backup ran, and offers a manual backup or logout. The backup
 * button keeps the screen on, shows a progress dialog and starts syncBackup on a headless
 * BackupFragment found or added by tag; onBackupResult undoes both and picks the outcome. Success,
 * auth failure and logout each finish with RESULT_OK and an intent naming the caller's
 * destination. Network and other errors show a toast and leave the dialog open, and
 * RESULT_CANCELED, set in onCreate, covers leaving any other way.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import backup.AccountPrefs;
import backup.AccountState;
import backup.ActivityTracker;
import backup.BackupCallback;
import backup.BackupFragment;
import backup.BackupResult;

import app.ui.ProgressDialogFragment;

import app.period.PinLockManager;
import period.ThemeManager;
import period.ToastHelper;

public class BackupDialog extends AppCompatActivity implements BackupCallback {

    /**
     * Echoed in the success and auth-failure results but not in the logout result; restored from
     * the extras or saved state like the launch data.
     */
    private String parentKey;

    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored account is cleared before the result is set, and the caller gets
            // destination {1} with no message.
            AccountPrefs.clearAccount(getApplicationContext());
            Analytics.logEvent(new AnalyticsEvent("nobackup", "backup"));
            int[] destinationFragment = {1};
            Intent resultIntent = new Intent();
            resultIntent.putExtra("destination_card_tag_key", (String) null);
            resultIntent.putExtra("destination_fragment_key", destinationFragment);
            setResult(RESULT_OK, resultIntent);
            finish();

        }
    };

    View.OnClickListener backupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keep screen on during backup
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The flag is cleared at the start of onBackupResult, so it stays on until a result of
            // any kind arrives.
            FragmentManager fm = getSupportFragmentManager();
            // show throws IllegalStateException once state is saved; that is ignored, and the
            // backup starts without a visible progress dialog.
            try {
                ProgressDialogFragment progressDialog =
                        ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
                progressDialog.show(fm, "backup_progress_dialog");
            } catch (IllegalStateException ignored) {
            }
            // An existing task fragment is reused by tag, so once the first add has been
            // committed, later taps do not add a second BackupFragment.
            BackupFragment backupFragment =
                    (BackupFragment) fm.findFragmentByTag("BackupTaskFragment");
            if (null == backupFragment) {
                backupFragment = new BackupFragment();
                fm.beginTransaction().add(backupFragment, "BackupTaskFragment").commit();
            }
            backupFragment.syncBackup(getApplicationContext(), false);
        }
    };

    /**
     * Clears the stored account, as logout does, and returns destination {1} with the auth warning
     * text, duration 0 and parentKey.
     */
    private void finishWithAuthFailed() {
        int[] destinationFragment = {1};
        Intent resultIntent = new Intent();
        resultIntent.putExtra("destination_card_tag_key", (String) null);
        resultIntent.putExtra("destination_fragment_key", destinationFragment);
        resultIntent.putExtra("message_key",
                getResources().getString(R.string.auth_failed_warning));
        resultIntent.putExtra("message_duration_key", 0);
        resultIntent.putExtra("parent_key", parentKey);
        AccountPrefs.clearAccount(getApplicationContext());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Keeps the account and returns destination {1, 0} with the success text and duration -1.
     */
    private void finishWithSuccess() {
        int[] destinationFragment = {1, 0};
        Intent resultIntent = new Intent();
        resultIntent.putExtra("destination_card_tag_key", (String) null);
        resultIntent.putExtra("destination_fragment_key", destinationFragment);
        resultIntent.putExtra("message_key",
                getResources().getString(R.string.backup_success));
        resultIntent.putExtra("message_duration_key", -1);
        resultIntent.putExtra("parent_key", parentKey);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackupResult(BackupResult backupResult, int action) {
        // Cleared first, so every outcome, including errors that keep the dialog open, lets the
        // screen turn off again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            Fragment prev =
                    getSupportFragmentManager().findFragmentByTag("backup_progress_dialog");
            if (prev != null && prev instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e("BackupDialog", "onPostExecute", e);
        }
        switch (backupResult) {
            case SUCCESS:
                finishWithSuccess();
                break;
            case NETWORK_ERROR:
                ToastHelper.showShortToast(getApplicationContext(), R.string.network_error_warning);
                break;
            case AUTH_FAILED:
                finishWithAuthFailed();
                break;
            // Any result without its own case, such as ACCOUNT_USED or NO_ACCOUNT, shows the
            // generic backup error and keeps the dialog open.
            default:
                ToastHelper.showShortToast(getApplicationContext(), R.string.backup_error_warning);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyDialogTheme(this);
        setContentView(R.layout.backup_dialog);
        // Set before the views are filled, so backing out, or any finish that does not go through
        // a helper, reports cancel.
        setResult(RESULT_CANCELED);

        TextView titleText = findViewById(android.R.id.title);
        titleText.setText(R.string.backup);

        AccountState accountState = AccountPrefs.load(getApplicationContext());
        TextView userEmailView = findViewById(R.id.user_email);
        userEmailView.setText(accountState.userName);
        // A time of 0 or below leaves the layout's default text; otherwise it is shown relative to
        // now, such as "2 days ago".
        if (accountState.lastBackupTime > 0) {
            String relativeTime = DateUtils.getRelativeTimeSpanString(
                    accountState.lastBackupTime).toString();
            TextView lastBackupText = findViewById(R.id.last_backup_time);
            lastBackupText.setText(relativeTime);
        }
        Button backupButton = findViewById(R.id.backup_now);
        if (null != backupButton) {
            backupButton.setOnClickListener(backupListener);
        }
        Button logoutButton = findViewById(R.id.logout_button);
        if (null != logoutButton) {
            logoutButton.setOnClickListener(logoutListener);
        }

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                parentKey = extras.getString("parent_key", null);
            }
        } else {
            parentKey = savedInstanceState.getString("parent_key", null);
        }
    }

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
