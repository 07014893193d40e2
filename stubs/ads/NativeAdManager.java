// Stand-in for the app's native ad source (Google Mobile Ads is not served here): it loads no ad,
// so every ad slot of a list reports no fill.
package ads;

public class NativeAdManager {
    private static final NativeAdManager instance = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return instance;
    }

    /** The ad for a list position, or null when none has loaded (always, here). */
    public NativeAdItem getAd(int position) {
        return null;
    }

    /** The ad type (0 to 3) of the slot at a list position; with no ads loaded every slot is of type 0. */
    public static int getAdType(int position) {
        return 0;
    }
}
