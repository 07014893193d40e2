// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served by Maven
// Central): loads no ad and reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public final class AdSize {
    /** Height in dp of the anchored banner. */
    private static final int ANCHORED_HEIGHT = 50;
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
