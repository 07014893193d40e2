/*
 * Launch screen that waits for the first layout pass plus 120 ms, then sends the user to setup if
 * CycleInfo is not yet derived, otherwise to the pin lock or straight to HomeActivity, and
 * finishes itself. A forum alarm id above zero in the launch intent becomes a
 * "forum_notifications" flag passed on as extras. The handler is kept so onDestroy can drop the
 * pending launch.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import app.period.CycleInfo;
import app.period.PinLockManager;

public class StartActivity extends Activity {

    private Bundle pendingExtras = null;
    private Handler handler;

    public static void startNextScreen(Activity activity,
                                       Bundle bundle) {
        boolean goHome = false;

        Context appContext = activity.getApplicationContext();

        CycleInfo cycleInfo = CycleInfo.getInstance(appContext);
        if (!cycleInfo.isDerived) {
            activity.startActivity(new Intent(appContext,
                    SetupActivity.class));
        } else {
            // Home is opened only when showPinLock returns false; the activity finishes in every
            // branch.
            if (!PinLockManager.showPinLock(activity, bundle)) {
                goHome = true;
            }
        }

        if (goHome) {
            openHome(activity, bundle);
        }
        activity.finish();
    }

    public static void openHome(Activity activity, Bundle bundle) {
        Intent homeIntent = new Intent(activity, HomeActivity.class);
        // While pin locked, the home screen is also kept out of recents, on top of clearing
        // activities above it.
        if (PinLockManager.isPinLocked(activity.getApplicationContext())) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (bundle != null) {
            homeIntent.putExtras(bundle);
        }

        activity.startActivity(homeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            int alarmId =
                    intent.getIntExtra("forum_alarm_id_key", -1);
            // An id of -1 (missing extra) or 0 leaves pendingExtras null, so no extras reach the
            // next screen.
            if (alarmId > 0) {
                pendingExtras = new Bundle();
                pendingExtras.putBoolean("forum_notifications", true);
            }

        }

        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the delayed launch is posted only once, though
                // layout can run many times.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new BackupManager(getApplicationContext());

                        startNextScreen(StartActivity.this, pendingExtras);

                    }
                }, 120);

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops the pending launch so startNextScreen never runs on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

 }
