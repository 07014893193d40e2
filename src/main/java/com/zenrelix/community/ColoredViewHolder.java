/*
 * Row holder that looks up an optional accent view in its layout and, when one exists, paints its
 * background with the app-wide accent color once, at construction.
 */
package com.zenrelix.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.common.AppConfig;

import app.news.ResourceIds;

public class ColoredViewHolder extends RecyclerView.ViewHolder {
    int position = -1;
    View accentView;

    public ColoredViewHolder(View itemView) {
        super(itemView);

        accentView = itemView.findViewById(ResourceIds.accent);

        if (accentView != null) {
            accentView.setBackgroundColor(AppConfig.getInstance().getAccentColor());
        }
    }
}
