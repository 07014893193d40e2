/*
 * Row holder for a banner that tints its accent view with the app's configured accent color when
 * the holder is created.
 */
package com.zenrelix.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.common.AppConfig;

import res.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    int position=-1;

    public BannerViewHolder(View itemView) {
        super(itemView);

        accentView=itemView.findViewById(R.id.accent_view);
        // The check lets layouts without an accent view use this holder.
        if(accentView!=null) {
            accentView.setBackgroundColor(AppConfig.getInstance().getAccentColor());
        }
    }

    View accentView;
}
