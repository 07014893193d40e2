/*
 * Forwards throwables to Firebase Crashlytics as non-fatal reports through one shared instance.
 */
package app.period.ui;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorReporter {

    private static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static void report(Throwable e) {
        crashlytics.recordException(e);
    }
}
