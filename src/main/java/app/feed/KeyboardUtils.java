/*
 * Hides or shows the soft keyboard for a view through InputMethodManager. Hiding passes the view's
 * window token with flags 0, and showing sends an implicit request with SHOW_IMPLICIT. Exceptions
 * from either call are printed and swallowed.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {


    public static void hideKeyboard(Context context, View view) {
        InputMethodManager lManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        int hWnd = 0;
        try {
            lManager.hideSoftInputFromWindow(view.getWindowToken(), hWnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showKeyboard(Context context, View view) {
        InputMethodManager lManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            lManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
