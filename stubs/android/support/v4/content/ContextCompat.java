// Stand-in for the old support library's ContextCompat (not on Maven Central): the one member the
// Facebook SDK 5.15.3 buttons call, over AndroidX's own.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
