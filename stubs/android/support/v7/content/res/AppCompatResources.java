// Stand-in for the old support library's AppCompatResources (not on Maven Central): the one member
// the Facebook SDK 5.15.3 buttons call, over AndroidX's own.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, id);
    }
}
