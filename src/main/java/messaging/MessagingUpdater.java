/*
 * Tracks whether the push token has been registered with the backend, as a boolean stored in the
 * "gcm_data" preferences. updateGcmId sends the token and sets that flag only after a 200
 * response. updateIfNeeded reads the flag and, while it is false, runs an UpdateTask through
 * Analytics.run.
 */
package messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

import app.feed.AppPrefs;

import app.period.RestClient;

import java.util.ArrayList;

import analytics.Analytics;
import tasks.UpdateTask;

import backup.BackupUrls;

public class MessagingUpdater {
    public static void updateIfNeeded() {
        if(!isUpdated(PeriodApp.getInstance())) {
            // update
            Analytics.run(new UpdateTask());
        }
    }

    public static boolean isUpdated(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gcm_data", 0);
            // Defaults to false when the key was never written, and the catch also yields false,
            // so any read failure counts as not updated.
            return sharedPreferences.getBoolean("updated_key", false);
        } catch (Exception e) {
            Log.e("MessagingUpdater", "isUpdated", e);
        }

        return false;
    }

    public static boolean setUpdated(Context context, boolean updated) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gcm_data", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("updated_key", updated);
            // apply writes asynchronously, so true means the change was queued, not that it
            // reached disk.
            editor.apply();
            return true;

        } catch (Exception e) {
            Log.e("MessagingUpdater", "setUpdated", e);
        }

        return false;
    }

    public static void updateGcmId(String token) {
        // send to backend
        int userId = AppPrefs.getInstance().getUserId();
        // Skips the request when no positive user id is stored or the token is null or empty.
        if(userId>0 && !TextUtils.isEmpty(token)) {
            // everything looks ok, update
            try {
                String mUserId = String.valueOf(userId);
                // Entries are added in key, value order; for user id 42, "userid" is followed by
                // "42".
                ArrayList<String> postData = new ArrayList<String>();
                postData.add("updategcmid");
                postData.add("apikey");
                postData.add("YOUR_API_KEY");
                postData.add("apisecret");
                postData.add("YOUR_API_SECRET");
                postData.add("applicationid");
                postData.add("YOUR_APPLICATION_ID");
                postData.add("userid");
                postData.add(mUserId);
                postData.add("gcmid");
                postData.add(token);
                postData.add("applicationname");
                postData.add("Bloom");

                String url = BackupUrls.buildUrl(AppPrefs.getInstance().getCommunityBaseUrl(), postData);

                RestClient client = new RestClient(url);

                client.performRequest(1);
                int responseCode = client.getStatusCode();
                // Any other status, or an exception from the request, leaves the flag as it was,
                // so isUpdated keeps returning its earlier value.
                if (responseCode == 200) {
                    Log.d("MessagingUpdater", "succesfully updated");
                    setUpdated(PeriodApp.getInstance(), true);
                } else {
                    Log.e("MessagingUpdater", "error updating gcm id");
                }
            } catch (Exception ex) {
                Log.e("MessagingUpdater", "update failed", ex);
            }
        }
    }
}
