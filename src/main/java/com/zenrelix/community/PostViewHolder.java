/*
 * Holds the views of one post row, looked up once when the holder is created so binding code can
 * reuse them. The divider, when the row layout has one, is tinted with the configured accent
 * color; the other views are stored as found and are null if their ids are absent.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.common.AppConfig;

import app.news.R;

public class PostViewHolder extends RecyclerView.ViewHolder{
    TextView titleText;
    TextView dateText;
    TextView countText;
    ImageView avatarImage;
    ImageButton menuButton;
    View divider;

    public PostViewHolder(View view) {
        super(view);
        this.titleText = view.findViewById(R.id.titleText);
        this.avatarImage = view.findViewById(R.id.avatarImage);
        this.dateText = view.findViewById(R.id.dateText);
        this.divider = view.findViewById(R.id.divider);
        this.countText = view.findViewById(R.id.countText);
        this.menuButton = view.findViewById(R.id.actionButton);

        if(this.divider != null) {
            this.divider.setBackgroundColor(AppConfig.getInstance().getAccentColor());
        }
    }
}
