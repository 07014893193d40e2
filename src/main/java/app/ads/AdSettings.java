/*
 * Stores a display mode for each ad placement in the private "ad_settings" preferences and turns
 * those modes into show or skip decisions. applyAdSettings parses a JSON object and writes each
 * recognised integer key into that file. The getters read the same keys back with built-in
 * defaults, so decisions work before any downloaded settings arrive. isAdEnabled, shouldShowExitAd
 * and shouldShowMainBanner each read one mode through the application instance and map 0 to false,
 * 1 to true, 2 to coinFlip and anything else to false. All methods are static and share state only
 * through the preference file.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

import java.util.Random;

import org.json.JSONObject;

public class AdSettings {
    /**
     * Maps the adType code to one preference key, and codes without a branch, such as 10001, fall
     * back to the "settings" key. The mode is re-read on every call, so values written by a later
     * applyAdSettings count from the next check.
     */
    public static boolean isAdEnabled(int adType, boolean ignoreCooldown) {
        boolean result = false;
        int adSetting = 0;
        PeriodApp app = PeriodApp.getInstance();

        if (adType == 10008) {
            adSetting = getNews(app);
        } else if (adType == 10005) {
            adSetting = getManage(app);
        } else if (adType == 10009) {
            adSetting = getStream(app);
        } else if (adType == 10004) {
            adSetting = getTheme(app);
        } else if (adType == 10007) {
            adSetting = getPills(app);
        } else if (adType == 10006) {
            adSetting = getCards(app);
        } else if (adType == 10025) {
            adSetting = getForum(app);
        } else {
            adSetting = getSettings(app);
        }

        // 0 = never, 1 = always, 2 = random
        if (adSetting == 0) {
            result = false;
        } else if (adSetting == 1) {
            result = true;
        } else if (adSetting == 2) {
            result = coinFlip();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Defaults to 2, so with nothing stored these ads show on about half of the checks.
     */
    public static int getCards(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("cards", 2);
    }

    /**
     * Read by shouldShowExitAd, and with the default of 1 and nothing stored, the exit ad always
     * shows.
     */
    public static int getExitQuestion(Context mainActivity) {
        SharedPreferences prefs = mainActivity.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("exit_question", 1);
    }

    public static int getForum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("forum", 1);
    }

    /**
     * The default of 0 keeps the main banner off until stored settings set it to 1 or 2.
     */
    public static int getMainBanner(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("main_banner", 0);
    }

    public static int getManage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("manage", 2);
    }

    /**
     * Returns the raw stored integer, without the 0/1/2 mode mapping applied to the placement
     * keys.
     */
    public static int getNativeFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("native_first", 2);
    }

    public static int getNativeStep(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("native_step", 6);
    }

    public static int getNews(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("news", 1);
    }

    public static int getPills(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("pills", 2);
    }

    /**
     * nextInt(2) gives 0 or 1, so seed is 1 or 2 and true comes back for 1. Each call builds a
     * fresh Random, so every draw is an independent, roughly even chance.
     */
    public static boolean coinFlip() {
        Random random = new Random();
        int seed = random.nextInt(2) + 1;

        if (seed != 2) {
            Log.d("AdManager", "Random is:" + seed + " return true");
            return true;
        } else {
            Log.d("AdManager", "Random is:" + seed + " return false");
            return false;
        }
    }

    public static int getSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("settings", 2);
    }

    public static int getStream(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("stream", 2);
    }

    /**
     * The default of 0 keeps ads for adType 10004 off until a stored mode enables them.
     */
    public static int getTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ad_settings", Context.MODE_PRIVATE);
        return prefs.getInt("theme", 0);
    }

    /**
     * Only keys present in the JSON overwrite stored values, and absent keys keep their earlier
     * value or the getter default. All edits go into one editor that is applied at the end, so if
     * the JSON does not parse or a present key can't be read as an int, getInt throws before apply
     * and none of the new values is saved. The exception is logged and not rethrown, so callers
     * can't tell that the update failed.
     */
    public static void applyAdSettings(String adSettings) {
        try {
            JSONObject data = new JSONObject(adSettings);
            PeriodApp app = PeriodApp.getInstance();

            SharedPreferences prefs = app.getSharedPreferences(
                    "ad_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (data.has("news")) {
                editor.putInt("news", data.getInt("news"));
            }

            if (data.has("manage")) {
                editor.putInt("manage", data.getInt("manage"));
            }

            if (data.has("theme")) {
                editor.putInt("theme", data.getInt("theme"));
            }

            if (data.has("stream")) {
                editor.putInt("stream", data.getInt("stream"));
            }

            if (data.has("settings")) {
                editor.putInt("settings", data.getInt("settings"));
            }

            if (data.has("pills")) {
                editor.putInt("pills", data.getInt("pills"));
            }

            if (data.has("cards")) {
                editor.putInt("cards", data.getInt("cards"));
            }

            if (data.has("native_first")) {
                editor.putInt("native_first", data.getInt("native_first"));
            }

            if (data.has("native_step")) {
                editor.putInt("native_step", data.getInt("native_step"));
            }

            if (data.has("exit_question")) {
                editor.putInt("exit_question", data.getInt("exit_question"));
            }

            if (data.has("forum")) {
                editor.putInt("forum", data.getInt("forum"));
            }

            if (data.has("main_banner")) {
                editor.putInt("main_banner", data.getInt("main_banner"));
            }

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        } catch (Exception e) {
            Log.e("AdManager", "setAdSettings", e);
        }
    }

    /**
     * With the default exit_question mode of 1 and nothing stored, this always returns true.
     */
    public static boolean shouldShowExitAd() {
        boolean result = false;
        int adSetting;

        PeriodApp app = PeriodApp.getInstance();
        adSetting = getExitQuestion(app);

        if (adSetting == 0) {
            result = false;
        } else if (adSetting == 1) {
            result = true;
        } else if (adSetting == 2) {
            result = coinFlip();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads main_banner, which defaults to 0, so this returns false until a mode of 1 or 2 is
     * stored.
     */
    public static boolean shouldShowMainBanner() {
        boolean result = false;
        int adSetting;

        PeriodApp app = PeriodApp.getInstance();
        adSetting = getMainBanner(app);

        if (adSetting == 0) {
            result = false;
        } else if (adSetting == 1) {
            result = true;
        } else if (adSetting == 2) {
            result = coinFlip();
        } else {
            result = false;
        }

        return result;
    }
}
