/*
 * Keeps the selected theme index in shared preferences with a static in-memory cache, and maps it
 * to style resources for alert dialogs and for dialog, forum and home activities. Indexes 1 to 7
 * select a named style family; 0 and any unmatched value leave the activity's own theme. Colour
 * getters resolve attributes against the given context's current theme, so they reflect whatever
 * style that context applied.
 */
package period;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

public class ThemeManager {
    private static final String PREFS_NAME = "theme_period_data";
    private static final String PREF_KEY = "app_theme_index_key";
    /**
     * A negative value means not yet read. While it stays negative, getThemeIndex reloads, so a
     * stored negative index is read from preferences on every call.
     */
    private static int cachedIndex = -1;
    /**
     * Eight colours in the same index order as the style switches below; for example index 3 is
     * the red colour and the RedColorTheme styles.
     */
    public static Integer[] themeColors = new Integer[]{R.color.blue_theme_color, R.color.purple_theme_color, R.color.blue_grey_500, R.color.red_theme_color, R.color.teal_500, R.color.dark_theme_500, R.color.orange_theme_color, R.color.brown_theme_color};

    /**
     * resolveAttribute follows references to the final value. If the attribute is missing, the
     * fresh TypedValue keeps its default data of 0.
     */
    public static int getCalendarSelectedColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorCalendarSelected, typedValue, true);
        return typedValue.data;
    }

    public static int getCalendarSelectedLiteColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorCalendarSelectedLite, typedValue, true);
        return typedValue.data;
    }

    public static int getCircleShadowColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.circleShadow, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(com.facebook.login.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getPrimaryDarkColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(com.facebook.login.R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public static int getPeriodColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPeriod, typedValue, true);
        return typedValue.data;
    }

    public static int getTabColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorTab, typedValue, true);
        return typedValue.data;
    }

    /**
     * Reads preferences only on the first call or while the cache is negative; later calls return
     * the cached value.
     */
    public static int getThemeIndex() {
        if (cachedIndex < 0) {
            cachedIndex = readThemeIndex();
        }
        return cachedIndex;
    }

    public static int getAlertDialogTheme() {
        int themeIndex = getThemeIndex();
        // Index 0 and any value outside 1 to 7 give the default alert dialog style; for example 4
        // gives GreenTheme_AlertDialog and 9 gives PeriodTheme_AlertDialog.
        return themeIndex == 0 ? R.style.PeriodTheme_AlertDialog : themeIndex != 1 ? themeIndex != 2 ? themeIndex != 3 ? themeIndex != 4 ? themeIndex != 5 ? themeIndex != 6 ? themeIndex != 7 ? R.style.PeriodTheme_AlertDialog : R.style.BrownTheme_AlertDialog : R.style.ThemeOrangeColor_AlertDialog : R.style.DarkTheme_AlertDialog : R.style.GreenTheme_AlertDialog : R.style.RedColorTheme_AlertDialog : R.style.BlueGrayTheme_AlertDialog : R.style.ThemePurple_AlertDialog;
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(com.facebook.login.R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Returns 0 when the key is absent or reading fails.
     */
    private static int readThemeIndex() {
        try {
            return PeriodApp.getInstance().getSharedPreferences(PREFS_NAME, 0).getInt(PREF_KEY, 0);
        } catch (Exception e) {
            Log.e("ThemeManager", "readAppTheme", e);
            return 0;
        }
    }

    public static void setThemeIndex(int i) {
        try {
            // The cache is set before the write, so getThemeIndex returns the new index in this
            // process even if saving fails.
            cachedIndex = i;
            SharedPreferences.Editor edit = PeriodApp.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
            edit.putInt(PREF_KEY, i);
            edit.apply();
        } catch (Exception e) {
            Log.e("ThemeManager", "setAppTheme", e);
        }
    }

    /**
     * setStatusBarColor exists only from API 21, so callers check the SDK level first.
     */
    @TargetApi(21)
    public static void applyStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(getPrimaryDarkColor(activity));
    }

    /**
     * setTheme must run before the activity inflates its views, since only later views pick up the
     * style. Index 0 returns early and also skips the status bar colour; an index outside 1 to 7
     * keeps the current theme but still recolours the status bar.
     */
    public static void applyDialogTheme(Activity activity) {
        int themeIndex = getThemeIndex();
        if (themeIndex == 0) {
            return;
        }
        if (themeIndex == 1) {
            activity.setTheme(R.style.ThemePurple_Dialog);
        } else if (themeIndex == 2) {
            activity.setTheme(R.style.BlueGrayTheme_Dialog);
        } else if (themeIndex == 3) {
            activity.setTheme(R.style.RedColorTheme_Dialog);
        } else if (themeIndex == 4) {
            activity.setTheme(R.style.GreenTheme_Dialog);
        } else if (themeIndex == 5) {
            activity.setTheme(R.style.DarkTheme_Dialog);
        } else if (themeIndex == 6) {
            activity.setTheme(R.style.ThemeOrangeColor_Dialog);
        } else if (themeIndex == 7) {
            activity.setTheme(R.style.BrownTheme_Dialog);
        }
        // Colours the status bar with the primary dark colour of the theme just applied.
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor(activity);
        }
    }

    public static void applyForumTheme(Activity activity) {
        int themeIndex = getThemeIndex();
        if (themeIndex == 0) {
            return;
        }
        if (themeIndex == 1) {
            activity.setTheme(R.style.ThemePurple_Forum);
        } else if (themeIndex == 2) {
            activity.setTheme(R.style.BlueGrayTheme_Forum);
        } else if (themeIndex == 3) {
            activity.setTheme(R.style.RedColorTheme_Forum);
        } else if (themeIndex == 4) {
            activity.setTheme(R.style.GreenTheme_Forum);
        } else if (themeIndex == 5) {
            activity.setTheme(R.style.DarkTheme_Forum);
        } else if (themeIndex == 6) {
            activity.setTheme(R.style.ThemeOrangeColor_Forum);
        } else if (themeIndex == 7) {
            activity.setTheme(R.style.BrownTheme_Forum);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor(activity);
        }
    }

    /**
     * Unlike the dialog and forum variants, the home variant leaves the status bar colour
     * unchanged.
     */
    public static void applyHomeTheme(Activity activity) {
        int themeIndex = getThemeIndex();
        if (themeIndex == 0) {
            return;
        }
        if (themeIndex == 1) {
            activity.setTheme(R.style.ThemePurple_Home);
        } else if (themeIndex == 2) {
            activity.setTheme(R.style.BlueGrayTheme_Home);
        } else if (themeIndex == 3) {
            activity.setTheme(R.style.RedColorTheme_Home);
        } else if (themeIndex == 4) {
            activity.setTheme(R.style.GreenTheme_Home);
        } else if (themeIndex == 5) {
            activity.setTheme(R.style.DarkTheme_Home);
        } else if (themeIndex == 6) {
            activity.setTheme(R.style.ThemeOrangeColor_Home);
        } else if (themeIndex == 7) {
            activity.setTheme(R.style.BrownTheme_Home);
        }
    }
}
