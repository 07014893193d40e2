/*
 * Dialog-themed activity that hosts the backup sign-up and login fragment and reports to the
 * activity that started it through its result. onCreate adds BackupLoginFragment on a fresh start
 * and sets RESULT_CANCELED. As the BackupCallback, onBackupResult dismisses the progress dialog by
 * tag, then either finishes with RESULT_OK or shows a toast and stays open. parentKey comes from
 * the launch extras, survives re-creation through saved state and goes back in the result.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import backup.ActivityTracker;
import backup.BackupCallback;
import backup.BackupResult;
import app.ui.InfoDialogFragment;

import app.ui.BackupLoginFragment;
import app.ui.ProgressDialogFragment;

import app.period.PinLockManager;
import period.ThemeManager;
import period.ToastHelper;

public class BackupAccountDialog extends AppCompatActivity implements BackupCallback {

    private String parentKey;

    View.OnClickListener backupInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InfoDialogFragment newFragment = InfoDialogFragment.newInstance(
                    R.string.backup,
                    R.string.activate_backup_description,
                    0);
            newFragment.show(getSupportFragmentManager(), "BackupInfo");
        }
    };

    /**
     * The caller gets destination {1, 0}, no card tag and parentKey; the analytics event is logged
     * before the activity finishes.
     */
    private void finishWithResult() {
        int[] destinationFragment = {1, 0};
        Intent resultIntent = new Intent();
        resultIntent.putExtra("destination_card_tag_key", (String) null);
        resultIntent.putExtra("destination_fragment_key", destinationFragment);
        resultIntent.putExtra("parent_key", parentKey);
        Analytics.logEvent(new AnalyticsEvent("backup", "nobackup"));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onBackupResult(BackupResult backupResult, int action) {
        // The dialog is found by tag rather than kept in a field, so it is still found after
        // re-creation; dismissAllowingStateLoss does not fail when state is already saved.
        Fragment prev =
                getSupportFragmentManager().findFragmentByTag("backup_progress_dialog");
        if (prev != null && prev instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
        }
        // Results with no case here only dismiss the progress dialog.
        switch (backupResult) {
            case SUCCESS:
                // Action 10001 is the one success that keeps the screen open, showing the
                // forgot_email_sent toast; every other action finishes with RESULT_OK.
                if (action != 10001) {
                    finishWithResult();
                } else {
                    ToastHelper.showShortToast(getApplicationContext(), R.string.forgot_email_sent);
                }
                break;
            case NETWORK_ERROR:
                ToastHelper.showShortToast(getApplicationContext(), R.string.network_error_warning);
                break;
            case AUTH_FAILED:
                ToastHelper.showShortToast(getApplicationContext(), R.string.auth_failed_warning);
                break;
            case ACCOUNT_USED:
                ToastHelper.showShortToast(getApplicationContext(), R.string.email_exists);
                break;
            case NO_ACCOUNT:
                ToastHelper.showShortToast(getApplicationContext(), R.string.forgot_password_no_account);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyDialogTheme(this);
        setContentView(R.layout.backup_account_home);
        String title = getString(R.string.signup) + " / " + getString(R.string.login);
        TextView titleText = findViewById(android.R.id.title);
        titleText.setText(title);


        ImageButton infoButton = findViewById(R.id.backup_info);
        if (null != infoButton) {
            infoButton.setOnClickListener(backupInfoListener);
        }
        // The fragment is added only on a fresh start; after re-creation the fragment manager
        // restores the existing one, and a second add would stack a copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            boolean isFirstTimeDailog = false;
            if (extras != null) {
                // The first-time flag defaults to false when the extras lack it or are absent, and
                // is only passed on to BackupLoginFragment.newInstance.
                isFirstTimeDailog = extras.getBoolean("backup_first_time", false);
                parentKey = extras.getString("parent_key", null);
            }
            BackupLoginFragment mloginFragment = BackupLoginFragment.newInstance(isFirstTimeDailog);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_holder, mloginFragment, "BackupLoginFragment");
            ft.commit();
        } else {
            parentKey = savedInstanceState.getString("parent_key", null);
        }
        // Set last in onCreate, so leaving without a success reports cancel; finishWithResult
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ActivityTracker and PinLockManager are told on every pause and resume; onResume lets
        // PinLockManager show its lock over this activity if it decides to.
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
