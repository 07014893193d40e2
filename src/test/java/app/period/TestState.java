package app.period;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Robolectric gives each test a fresh application and database file, but the app's static caches
 * live on in the test JVM: this clears them so that no test sees another's data.
 */
public final class TestState {
    private static final String[][] CACHES = {
            {"app.period.CycleInfo", "instance"},
            {"app.period.PeriodDatabase", "db"},
            {"app.period.PinLockManager", "instance"},
            {"period.ThemeManager", "cachedIndex"},
            {"app.feed.AppPrefs", "instance"},
            {"com.google.android.gms.auth.api.signin.GoogleSignIn", "signedInAccount"},
            // Off after each bound click until the main looper runs its re-enable.
            {"butterknife.internal.DebouncingOnClickListener", "enabled"},
    };

    /** The app's servers; a test that needs one starts its stand-in and points its setting at it. */
    private static final String[] SERVER_SETTINGS = {"feed.url", "forum.url", "sync.url", "update.url", "config.url"};

    /** The stored cycle with its period started the given days ago; the caller sets the rest and saves it. */
    public static CycleInfo cycleStartedDaysAgo(Context context, int days) {
        CycleInfo info = CycleInfo.getInstance(context);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -days);
        info.startYear = start.get(Calendar.YEAR);
        info.startMonth = start.get(Calendar.MONTH);
        info.startDay = start.get(Calendar.DAY_OF_MONTH);
        info.isDerived = true;
        return info;
    }

    public static void reset() {
        // No test reaches a server off this machine: a setting no test has pointed at a stand-in
        // points at a closed loopback port.
        for (String setting : SERVER_SETTINGS) {
            if (System.getProperty(setting) == null) {
                System.setProperty(setting, "http://127.0.0.1:9");
            }
        }
        for (String[] cache : CACHES) {
            try {
                Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) (-1) : field.getType() == boolean.class ? true : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
