/*
 * Holds a RecyclerView row's single image button, looked up once by id when the holder is built,
 * along with a position that starts at -1.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import res.R;

public class ActionViewHolder extends RecyclerView.ViewHolder {

    public ActionViewHolder(View itemView) {
        super(itemView);

        actionButton=itemView.findViewById(R.id.action_button);
    }

    int position=-1;
    ImageButton actionButton;
}
