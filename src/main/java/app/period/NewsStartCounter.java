/*
 * Reads and writes counters and a forum visibility flag in the news_start_notification preferences
 * file. Each method opens the file through the application instance. Any exception is logged
 * instead of thrown, so on failure callers get false or a silent no-op.
 */
package app.period;

import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

public abstract class NewsStartCounter {
    /**
     * Counts as visible only when the stored int is exactly 1; a missing key reads as 0 and gives
     * false.
     */
    public static boolean isForumVisible() {
        try {
            return PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).getInt("forum_visible_key", 0) == 1;
        } catch (Exception exception) {
            Log.e("NewsStartCounter", "isForumVisible", exception);
            return false;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later.
     */
    public static void reset() {
        try {
            SharedPreferences.Editor editor = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            editor.putInt("start_count_key", 0);
            editor.apply();
        } catch (Exception exception) {
            Log.e("NewsStartCounter", "reset()", exception);
        }
    }

    public static void resetForum() {
        try {
            SharedPreferences.Editor editor = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            editor.putInt("start_forum_count_key", 0);
            editor.apply();
        } catch (Exception exception) {
            Log.e("NewsStartCounter", "resetForum()", exception);
        }
    }

    /**
     * Stores the raw int, so only 1 later reads as visible and any other number reads as hidden.
     */
    public static void setForumVisible(int visible) {
        try {
            SharedPreferences.Editor editor = PeriodApp.getInstance().getSharedPreferences("news_start_notification", 0).edit();
            editor.putInt("forum_visible_key", visible);
            editor.apply();
        } catch (Exception exception) {
            Log.e("NewsStartCounter", "setForumVisible", exception);
        }
    }
}
