// Stand-in for the old support library's ViewCompat (com.android.support:support-compat is not on
// Maven Central): the one member the served hellocharts library calls, over the platform's View.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
