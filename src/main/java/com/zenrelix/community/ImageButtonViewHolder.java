/*
 * Holds the image button of one list row for a RecyclerView adapter, with a position field that
 * stays at -1 until assigned.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.news.ResourceIds;

public class ImageButtonViewHolder extends RecyclerView.ViewHolder {
    ImageButton imageButton;
    int position = -1;

    public ImageButtonViewHolder(View v) {
        super(v);
        imageButton = v.findViewById(ResourceIds.image_button);
    }
}
