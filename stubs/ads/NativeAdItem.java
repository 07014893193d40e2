// Stand-in for a loaded native ad: the ad source of this stand-in never hands one out.
package ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdItem {
    /** The layout that shows this ad. */
    public abstract int getLayoutId();

    /** Fills the ad's views in v. */
    public abstract void bind(View v, Context context);

    /** The list position this ad was made for. */
    public int adPosition;

    /** The ad's own view, or null when it has none. */
    public abstract View getAdView();

    /** Fills the native ad view (null when the ad has no view) with this ad. */
    public abstract void populate(NativeAdView view, Context context);
}
