/*
 * Maps the screen density in dpi to a small bucket number and checks it against a minimum.
 * Standard densities are matched exactly in the switch, and any other value goes to the default
 * branch. The bucket numbers do not follow dpi order: 213 dpi gives 4, which is above the 3 for
 * 320 dpi and below the 5 for 480 dpi.
 */
package app.feed;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    /**
     * Smallest bucket meetsMinDensity accepts. With 3, screens of 320 dpi and above pass, 213 dpi
     * also passes because it maps to 4, and 240 or 280 dpi fail with 2.
     */
    public static int minDensityBucket = 3;

    public static int getDensityBucket(final Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        switch (displayMetrics.densityDpi) {
            case 213: // TVDPI
                return 4;
            case DisplayMetrics.DENSITY_MEDIUM:
                // 160 dpi  - MDPI
                return 1;
            case DisplayMetrics.DENSITY_HIGH:
                // 240 dpi  - HDPI
                return 2;
            case DisplayMetrics.DENSITY_XHIGH:
                // 320 dpi  - XHDPI
                return 3;
            case DisplayMetrics.DENSITY_XHIGH * 3 / 2:
                // 480 dpi  - XXHDPI
                return 5;
            case DisplayMetrics.DENSITY_XHIGH * 2:
                // 640 dpi  - XXXHDPI
                return 6;
            // Any other dpi, such as 280 or 420, maps to the bucket of the nearest of 160, 240, 320,
            // 480 and 640 below it.
            default:
                if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH * 2) return 6;
                if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH * 3 / 2) return 5;
                if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) return 3;
                if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) return 2;
                if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) return 1;
                // Anything below 160 dpi, such as 120, gives 0.
                return 0;
        }
    }

    public static boolean meetsMinDensity(final Context context) {
        return getDensityBucket(context) >= minDensityBucket;
    }

}
