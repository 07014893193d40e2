/*
 * Plain RecyclerView row holder that adds only a position field, starting at -1.
 */
package com.zenrelix.community;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    int position = -1;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

}
