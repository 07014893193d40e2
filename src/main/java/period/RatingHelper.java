/*
 * Keeps a launch counter and an asked flag in a private preferences file. Each call to checkRating
 * bumps the counter. On the call that reaches the threshold it stores the flag and shows a dialog,
 * whose positive button hands off to openRating. openRating tries the store app's market URI first
 * and falls back to the Google Play web page for the same package name.
 */
package period;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.zenrelix.periodlite.R;

/**
 * Asks once for a rating after the home screen has been opened LAUNCHES_BEFORE_ASKING times, and
 * opens the app's store page.
 */
public class RatingHelper {
    private static final String PREFS_NAME = "rating_prefs";
    private static final String LAUNCH_COUNT_KEY = "launch_count_key";
    private static final String ASKED_KEY = "rating_asked_key";
    private static final int LAUNCHES_BEFORE_ASKING = 10;

    public static void checkRating(final Activity activity) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
        // Once the flag is stored, later calls neither count nor show anything, so the dialog
        // comes at most once.
        if (prefs.getBoolean(ASKED_KEY, false)) {
            return;
        }
        int launches = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        // The flag is saved together with the count before the dialog shows, so choosing later or
        // dismissing still never asks again; for example, the 10th call stores 10 and true.
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launches)
                .putBoolean(ASKED_KEY, launches >= LAUNCHES_BEFORE_ASKING).apply();
        if (launches >= LAUNCHES_BEFORE_ASKING) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_app_title)
                    .setMessage(R.string.rate_app_message)
                    .setPositiveButton(R.string.rate_app_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openRating(activity);
                        }
                    })
                    .setNegativeButton(R.string.rate_app_later, null)
                    .show();
        }
    }

    public static void openRating(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an Activity start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
