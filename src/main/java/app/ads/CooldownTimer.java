/*
 * Keeps two static timestamps in milliseconds and reports whether ten minutes have passed since
 * each one. A timestamp of 0 means none is set, and it counts as over.
 */
package app.ads;

import android.text.format.DateUtils;

import java.util.Calendar;

public class CooldownTimer {
    private static long exitTime = 0;
    private static long mainTime = 0;

    public static boolean isExitCooldownOver() {

        if(exitTime == 0) {
            return true;
        }

        Calendar now = Calendar.getInstance();
        long nowMillis = now.getTimeInMillis();
        long diffMillis = nowMillis - exitTime;

        // Example: with the exit time set at 12:00:00, a check at 12:09:59 returns false and a
        // check at 12:10:00 returns true.
        return diffMillis >= DateUtils.MINUTE_IN_MILLIS * 10;
    }

    public static boolean isMainCooldownOver() {
        if(mainTime == 0) {
            return true;
        }

        Calendar now = Calendar.getInstance();
        long nowMillis = now.getTimeInMillis();
        long diffMillis = nowMillis - mainTime;

        return diffMillis >= DateUtils.MINUTE_IN_MILLIS * 10;
    }

    public static void setExitTime(long time) {
        exitTime = time;
    }

    public static void setMainTime(long time) {
        mainTime = time;
    }
}
