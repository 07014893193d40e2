/*
 * Converts HTML strings to styled Spanned text and back, using the flag-taking android.text.Html
 * overloads from API 24 and the older one-argument forms below that.
 */
package app.period;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Legacy mode keeps the parsing of the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @SuppressWarnings("deprecation")
    public static String toHtml(Spanned html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(html, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        } else {
            return Html.toHtml(html);
        }
    }
}
