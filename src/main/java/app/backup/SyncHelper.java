/*
 * Stores one boolean flag under a fixed key in a private preferences file.
 */
package app.backup;

import android.content.Context;

/** Remembers that the reminder to turn on the backup was shown. */
public abstract class SyncHelper {
    private static final String PREFS_NAME = "backup_reminder";
    private static final String REMINDER_SHOWN_KEY = "reminder_shown_key";

    public static boolean isReminderShown(Context context) {
        // Reads false until setReminderShown has stored a value.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(REMINDER_SHOWN_KEY, false);
    }

    public static void setReminderShown(Context context, boolean shown) {
        // apply writes to disk in the background, though a following isReminderShown already sees
        // the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(REMINDER_SHOWN_KEY, shown).apply();
    }
}
