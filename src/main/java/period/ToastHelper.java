/*
 * Shows long or short toasts from a string resource or plain text. Each toast is placed with the
 * same gravity and shifted down by the toast_top_offset dimension before it is shown.
 */
package period;

import android.content.Context;
import android.widget.Toast;

import com.zenrelix.periodlite.R;

public class ToastHelper {
    public static void showLongToast(Context context, int i) {
        Toast makeText = Toast.makeText(context, i, 1);
        // getDimension returns pixels as a float and the cast truncates, so 56.7 becomes 56.
        makeText.setGravity(49, 0, (int) context.getResources().getDimension(R.dimen.toast_top_offset));
        makeText.show();
    }

    public static void showLongToastText(Context context, String str) {
        Toast makeText = Toast.makeText(context, str, 1);
        makeText.setGravity(49, 0, (int) context.getResources().getDimension(R.dimen.toast_top_offset));
        makeText.show();
    }

    public static void showShortToast(Context context, int i) {
        Toast makeText = Toast.makeText(context, i, 0);
        makeText.setGravity(49, 0, (int) context.getResources().getDimension(R.dimen.toast_top_offset));
        makeText.show();
    }

    public static void showShortToastText(Context context, String str) {
        Toast makeText = Toast.makeText(context, str, 0);
        makeText.setGravity(49, 0, (int) context.getResources().getDimension(R.dimen.toast_top_offset));
        makeText.show();
    }
}
