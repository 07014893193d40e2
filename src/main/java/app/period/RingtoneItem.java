/*
 * Pairs a display title with a sound Uri; the loader uses a null Uri for its none entry.
 */
package app.period;

import android.net.Uri;

@SuppressWarnings("all")
public class RingtoneItem
{
    private String title;
    private Uri uri;

    public RingtoneItem(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
