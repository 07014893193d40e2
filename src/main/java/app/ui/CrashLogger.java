/*
 * Sends a throwable to Firebase Crashlytics through one static instance fetched when the class
 * loads.
 */
package app.ui;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashLogger {
    private static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    public static void logException(Throwable throwable) {
        crashlytics.recordException(throwable);
    }
}
