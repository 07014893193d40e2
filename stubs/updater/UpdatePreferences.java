// Stand-in for the app-updater library: the count of checks that found an update, kept in the
// shared preferences.
package updater;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {
    private final SharedPreferences prefs;

    public UpdatePreferences(Context context) {
        prefs = context.getSharedPreferences("app_updater", Context.MODE_PRIVATE);
    }

    public Integer getCount() {
        return prefs.getInt("update_found_count", 0);
    }

    public void setCount(Integer count) {
        prefs.edit().putInt("update_found_count", count).apply();
    }
}
