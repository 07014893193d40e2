/*
 * Row view holder for a RecyclerView. It looks up a card's title, image, subtitle, author, menu
 * button and accent views once per row view, and tints the accent with the card colour from
 * preferences.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AppPrefs;
import app.news.ResourceIds;

public class ItemViewHolder2 extends RecyclerView.ViewHolder {

    TextView titleView;
    ImageView imageView;
    TextView subtitleView;
    ImageButton menuButton;
    View accentView;
    TextView authorView;

	public ItemViewHolder2(View itemView) {
        super(itemView);
        // findViewById returns null for an id that is absent from the row layout, so any of these
        // fields can be null. Only accentView is checked here.
        titleView = itemView.findViewById(ResourceIds.title);
        imageView = itemView.findViewById(ResourceIds.image);
        authorView = itemView.findViewById(ResourceIds.author);
        accentView =  itemView.findViewById(ResourceIds.accent);
        subtitleView = itemView.findViewById(ResourceIds.subtitle);
        menuButton = itemView.findViewById(ResourceIds.menu_button);
        if(accentView != null) {
            accentView.setBackgroundColor(AppPrefs.getInstance().getCardColor());
        }

    }
}
