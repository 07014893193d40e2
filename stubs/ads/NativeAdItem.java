// Stand-in for a loaded native ad: the ad source of this stand-in never hands one out.
package ads;

import android.content.Context;
import android.view.View;

public abstract class NativeAdItem {
    /** The layout that shows this ad. */
    public abstract int getLayoutId();

    /** Fills the ad's views in v. */
    public abstract void bind(View v, Context context);
}
