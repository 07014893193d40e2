/*
 * Records one boolean under updated_key in the private gcm_data preferences file; it returns true
 * once apply has queued the write, or logs the error and returns false if any step throws.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GcmUpdateFlag {

    public static boolean storeUpdatedFlag(Context context, boolean updated) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences("gcm_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("updated_key", updated);
            editor.apply();
            return true;
        } catch (Exception e) {
            Log.e("MessagingUpdater", "setUpdated", e);
            return false;
        }
    }
}
