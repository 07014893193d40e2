/*
 * Holds a list row whose optional color bar view, if the layout has one, is tinted once at
 * creation with the card color from AppPrefs.
 */
package com.zenrelix.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AppPrefs;
import app.news.ResourceIds;

public class ColorBarViewHolder extends RecyclerView.ViewHolder {
    int position = -1;
    View colorBar;
    public ColorBarViewHolder(View view) {
        super(view);
        colorBar = view.findViewById(ResourceIds.colorBar);
        if (colorBar != null) {
            colorBar.setBackgroundColor(AppPrefs.getInstance().getCardColor());
        }

    }

}
