/*
 * Caches a list row's ad container and NativeAdView, both looked up once by resource id when the
 * holder is built, plus a position field that stays at -1 until assigned.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import app.news.ResourceIds;

public class NativeAdViewHolder extends RecyclerView.ViewHolder  {
    public NativeAdView nativeAdView;
    public RelativeLayout adContainer;
    int position = -1;

    public NativeAdViewHolder(View v) {
        super(v);
        adContainer = v.findViewById(ResourceIds.ad_container);
        nativeAdView = v.findViewById(ResourceIds.native_ad_view);

    }
}
