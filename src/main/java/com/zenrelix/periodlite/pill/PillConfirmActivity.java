/*
 * Opens from the pill reminder's notification action with no screen of its own. It removes the
 * notification whose id came in the intent, then hands a "pill_reminder_action" flag to
 * StartActivity so the next screen can handle the confirmation. createNotificationIntent builds
 * the PendingIntent that carries that id.
 */
package com.zenrelix.periodlite.pill;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zenrelix.periodlite.StartActivity;

public class PillConfirmActivity extends Activity {

    /**
     * All intents share request code 0 and the same action, so FLAG_CANCEL_CURRENT cancels the
     * previously issued PendingIntent and only the newest one still works.
     */
    public static PendingIntent createNotificationIntent(int notificationId, Context context)
    {
        Intent confirmIntent = new Intent(context, PillConfirmActivity.class);
        confirmIntent.setAction("pill_reminder_action");
        // NEW_TASK with CLEAR_TASK starts this activity in a fresh task, dropping whatever was
        // already in that task.
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        confirmIntent.putExtra("NOTIFICATION_ID", notificationId);
        // FLAG_IMMUTABLE only exists from API 23 (M), so older devices get the same call without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(
                    context,
                    0,
                    confirmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            return PendingIntent.getActivity(
                    context,
                    0,
                    confirmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing extra falls back to id -1.
        manager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", -1));

        Bundle extras = new Bundle();
        extras.putBoolean("pill_reminder_action", true);
        StartActivity.startNextScreen(this, extras);
        // Finishes right away, because StartActivity.startNextScreen has already been asked to
        // show the real screen.
        finish();
    }
}
