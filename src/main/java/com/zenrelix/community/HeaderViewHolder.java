/*
 * Holds a list header row; if the inflated layout has the highlight view, its background is
 * painted once, at construction, with the card color from AppPrefs.
 */
package com.zenrelix.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AppPrefs;
import app.news.ResourceIds;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Starts at -1, and nothing in this class changes it.
     */
    int position = -1;
    View highlightView;
    public HeaderViewHolder(View itemView) {
        super(itemView);
        highlightView = itemView.findViewById(ResourceIds.headerHighlight);
        if (highlightView != null) {
            highlightView.setBackgroundColor(AppPrefs.getInstance().getCardColor());
        }
    }

}
