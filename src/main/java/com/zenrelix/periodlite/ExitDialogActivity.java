/*
 * Shows an exit confirmation and reports the choice as the activity result. OK returns RESULT_OK
 * and calls PinLockManager.setSuppressed(false) before finishing. Cancel and back return
 * RESULT_CANCELED. The layout depends on the screen height from DimensionUtils, and the ad view,
 * when set, is paused, resumed and destroyed with the activity.
 */
package com.zenrelix.periodlite;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import app.period.DimensionUtils;
import period.ThemeManager;
import app.period.PinLockManager;

import backup.ActivityTracker;

public class ExitDialogActivity extends AppCompatActivity {
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            PinLockManager.setSuppressed(false);
            ExitDialogActivity.this.finish();
        }
    };
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            try {
                ExitDialogActivity.this.finish();
            } catch (Exception e){}
        }
    };
    private AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyDialogTheme(this);
        setResult(RESULT_CANCELED);
        // A height of 400 or less uses the exit_dialog_fixed_land layout instead.
        if (DimensionUtils.getScreenSize(this).y > 400) {
            setContentView(R.layout.exit_dialog_fixed);
        } else {
            setContentView(R.layout.exit_dialog_fixed_land);
        }
        findViewById(R.id.cancel_button).setOnClickListener(cancelClickListener);
        findViewById(R.id.ok_button).setOnClickListener(okClickListener);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        ActivityTracker.activityResumed();
        // When showLockIfNeeded returns true, the dialog finishes with its result still cancelled
        // from onCreate.
        if (PinLockManager.getInstance().showLockIfNeeded(this)) {
            finish();
        }
    }
}
