/*
 * Pairs a display title with a sound Uri. The no-argument constructor leaves both null.
 */
package period;

import android.net.Uri;

public class RingtoneItem {
    private String title;
    private Uri uri;

    public RingtoneItem() {}

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public RingtoneItem(String title, Uri uri) {
        this.title = title;
        this.uri = uri;
    }
}
