package app.feed;

import android.net.Uri;

import java.util.List;

/** Builds a server call: the base url followed by the command and its name/value pairs as path segments. */
public class RequestSigner {
    public static String sign(String baseUrl, List<String> segments) {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String segment : segments) {
            url.append('/').append(Uri.encode(segment));
        }
        return url.toString();
    }
}
