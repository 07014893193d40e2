/*
 * Converts between HTML strings and Spanned text. On API level N and above it uses the Html
 * overloads that take flags, and below that it uses the older single-argument ones.
 */
package period;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the block-element spacing of the pre-N overload.
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return result;
    }

    public static String toHtml(Spanned s) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.toHtml(s, 0);
        }
        else {
            result = Html.toHtml(s);
        }

        return result;
    }
}
