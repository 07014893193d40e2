package app.feed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

/** Turns user text (comments, posts) into a Spannable with its web links made tappable. */
public class TextFormatter {
    public static Spannable format(Context context, String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(span, Linkify.WEB_URLS);
        return span;
    }
}
