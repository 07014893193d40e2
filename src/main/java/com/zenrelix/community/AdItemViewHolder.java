/*
 * Caches the container layout and the native ad view of an ad row, both looked up by id once at
 * construction; position starts at -1.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import res.R;

public class AdItemViewHolder extends RecyclerView.ViewHolder {
    int position=-1;
    public RelativeLayout container;
    public NativeAdView adView;

    public AdItemViewHolder(View itemView) {
        super(itemView);

        container=itemView.findViewById(R.id.ad_container);
        adView=itemView.findViewById(R.id.native_ad_view);
    }
}
