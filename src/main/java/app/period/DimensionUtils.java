/*
 * Converts dp to pixels and reads the screen size in dp.
 */
package app.period;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;

public abstract class DimensionUtils {

    public static float dpToPx(Resources res, int dp) {
        // Scales by display density: 16 dp on a density 2 screen gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * The screen's width and height in dp.
     */
    public static Point getScreenSize(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // Read from the current configuration, so width and height swap when the device rotates.
        return new Point(config.screenWidthDp, config.screenHeightDp);
    }
}
