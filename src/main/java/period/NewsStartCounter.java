/*
 * Reads and writes integer flags and counters in the "news_start_notification" preferences file.
 * Forum visibility is stored as an int, and only exactly 1 counts as visible. The reset methods
 * set their counters to zero. Each method logs and swallows any exception.
 */
package period;

import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

public class NewsStartCounter {
    /**
     * A missing key defaults to 0 and reads as hidden; setForumVisible(2) would also read back as
     * false.
     */
    public static boolean isForumVisible() {
        try {
            return PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).getInt("forum_visible_key", 0) == 1;
        } catch (Exception e) {
            Log.e("NewsStartCounter", "isForumVisible", e);
            return false;
        }
    }

    public static void resetStartCount() {
        try {
            SharedPreferences.Editor edit = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            edit.putInt("start_count_key", 0);
            // apply queues the write asynchronously and returns without waiting.
            edit.apply();
        } catch (Exception e) {
            Log.e("NewsStartCounter", "reset()", e);
        }
    }

    public static void resetForumCount() {
        try {
            SharedPreferences.Editor edit = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            edit.putInt("start_forum_count_key", 0);
            edit.apply();
        } catch (Exception e) {
            Log.e("NewsStartCounter", "resetForum()", e);
        }
    }

    /**
     * Any int is stored as given; isForumVisible treats only 1 as visible.
     */
    public static void setForumVisible(int i) {
        try {
            SharedPreferences.Editor edit = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            edit.putInt("forum_visible_key", i);
            edit.apply();
        } catch (Exception e) {
            Log.e("NewsStartCounter", "setForumVisible", e);
        }
    }
}
