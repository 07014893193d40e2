/*
 * Groups the views of one news row so they are looked up once and reused when the row is bound
 * again; it has no behaviour of its own.
 */
package com.zenrelix.news;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of one news row, kept as the row's tag. */
public class ItemViewHolder {
    /**
     * Every field starts null and is set by whatever code builds the row, so a view that the row's
     * layout lacks stays null.
     */
    public TextView title;
    public TextView description;
    public TextView summary;
    public ImageView itemImage;
    public ImageView authorPicture;
    public ImageView playArrow;
    public TextView author;
    public LinearLayout authorLayout;
    public TextView publisher;
    public TextView likeCount;
    public TextView commentCount;
    public ImageButton likeButton;
    public ImageButton commentButton;
    public ImageButton shareButton;
    public ImageButton saveButton;
    public ImageView commentAuthorPicture;
    public TextView commentAuthor;
    public TextView comment;
    public TextView commentDate;
    public RelativeLayout commentLayout;
    public TextView commentCountText;
    public TextView likeCountText;
    public View verticalLine;
}
