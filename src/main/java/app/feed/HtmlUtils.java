package app.feed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/** Html.fromHtml with an image getter and tag handler, in the legacy mode on every version. */
public class HtmlUtils {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        }
        return Html.fromHtml(html, imageGetter, tagHandler);
    }
}
