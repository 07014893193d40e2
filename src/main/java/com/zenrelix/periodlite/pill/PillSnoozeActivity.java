/*
 * Opens from the snooze action of the pill reminder notification. onCreate only cancels the
 * notification whose id the intent carries and then closes, with no screen shown.
 * createNotificationIntent builds the matching PendingIntent.
 */
package com.zenrelix.periodlite.pill;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class PillSnoozeActivity extends Activity {
    /**
     * Unlike the confirm intent, no action is set. Request code 0 with FLAG_CANCEL_CURRENT means a
     * new call cancels the snooze PendingIntent issued before it.
     */
    public static PendingIntent createNotificationIntent(int notificationId, Context context)
    {
        Intent confirmIntent = new Intent(context, PillSnoozeActivity.class);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        confirmIntent.putExtra("NOTIFICATION_ID", notificationId);
        // FLAG_IMMUTABLE is only available from API 23 (M), hence the version split.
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

        // If the extra is missing, the id defaults to -1.
        manager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", -1));

        finish();
    }
}
