package backup;

/**
 * Tells whether one of the app's screens is in front: screens report their resume and pause.
 */
public class ActivityTracker {
    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
