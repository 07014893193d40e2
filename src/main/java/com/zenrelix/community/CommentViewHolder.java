/*
 * Caches references to every child view of a comment row, looked up once by id in the constructor
 * so binding code can reach them without repeated searches. An id that the inflated layout lacks
 * leaves its field null, so code using these fields has to allow for null when a layout has no
 * such view. The only work beyond the lookups is tinting the color bar with the card color from
 * AppPrefs. The scroll, reply and selection fields are not set in the constructor and keep their
 * initial values until other code assigns them.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.AppPrefs;
import app.news.ResourceIds;

import com.zenrelix.common.CommentItemData;

import java.util.ArrayList;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Both start at 0 and are not read or written in this class.
     */
    int scrollOffset;
    int maxScroll;
    /**
     * Null until assigned elsewhere; it is public so code outside the package can set it.
     */
    public ArrayList<CommentItemData> replies;
    /**
     * Starts at -1, which lies outside any 0-based list index.
     */
    int selectedPosition = -1;
    RelativeLayout rootLayout;
    HorizontalScrollView scrollView;
    FrameLayout imageFrame;
    FrameLayout mediaFrame;
    TextView userNameText;
    TextView dateText;
    TextView likeText;
    TextView replyText;
    TextView headerText;
    TextView nameText;
    TextView countText;
    TextView replyLabelText;
    TextView timeText;
    ImageView badgeIcon;
    ImageView avatarIcon;
    ImageView photoIcon;
    ImageView flagIcon;
    ImageView shareIcon;
    ImageView pinIcon;
    LinearLayout multiImageFrame;
    View highlightView;
    LinearLayout footerLayout;
    TextView titleText;
    TextView subtitleText;
    TextView bodyText;
    ImageView avatarImage;
    ImageButton likeButton;
    TextView likeCountText;
    LinearLayout actionRow;
    TextView counterText;
    public TextView replyCountText;
    TextView voteText;
    ImageButton replyButton;
    ImageButton deleteButton;
    ImageButton reportButton;
    /**
     * menuButton and replyCountText are public, unlike the other view fields, so they can be
     * reached from outside the package.
     */
    public ImageButton menuButton;
    ImageButton moreButton;
    View bottomLayout;
    View divider;
    TextView statusText;
    TextView levelText;
    View colorBarView;
    FrameLayout touchFrame;

    public CommentViewHolder(View view) {
        super(view);
        rootLayout = view.findViewById(ResourceIds.rootLayout);
        scrollView = view.findViewById(ResourceIds.scrollView);
        imageFrame = view.findViewById(ResourceIds.imageFrame);
        mediaFrame = view.findViewById(ResourceIds.mediaFrame);
        userNameText = view.findViewById(ResourceIds.userNameText);
        dateText = view.findViewById(ResourceIds.dateText);
        likeText = view.findViewById(ResourceIds.likeText);
        replyText = view.findViewById(ResourceIds.replyText);
        headerText = view.findViewById(ResourceIds.headerText);
        nameText = view.findViewById(ResourceIds.nameText);
        countText = view.findViewById(ResourceIds.countText);
        replyLabelText = view.findViewById(ResourceIds.replyLabelText);
        timeText = view.findViewById(ResourceIds.timeText);
        badgeIcon = view.findViewById(ResourceIds.badgeIcon);
        avatarIcon = view.findViewById(ResourceIds.avatarIcon);
        photoIcon = view.findViewById(ResourceIds.photoIcon);
        flagIcon = view.findViewById(ResourceIds.flagIcon);
        shareIcon = view.findViewById(ResourceIds.shareIcon);
        pinIcon = view.findViewById(ResourceIds.pinIcon);
        multiImageFrame = view.findViewById(ResourceIds.multiImageFrame);
        // highlightView and divider both look up ResourceIds.divider, so they hold the same view
        // or are both null.
        highlightView = view.findViewById(ResourceIds.divider);
        footerLayout = view.findViewById(ResourceIds.footerLayout);
        titleText = view.findViewById(ResourceIds.titleText);
        subtitleText = view.findViewById(ResourceIds.subtitleText);
        bodyText = view.findViewById(ResourceIds.bodyText);
        avatarImage = view.findViewById(ResourceIds.avatarImage);
        likeButton = view.findViewById(ResourceIds.likeButton);
        likeCountText = view.findViewById(ResourceIds.likeCountText);
        actionRow = view.findViewById(ResourceIds.actionRow);
        counterText = view.findViewById(ResourceIds.counterText);
        replyCountText = view.findViewById(ResourceIds.replyCountText);
        voteText = view.findViewById(ResourceIds.voteText);
        replyButton = view.findViewById(ResourceIds.replyButton);
        deleteButton = view.findViewById(ResourceIds.deleteButton);
        reportButton = view.findViewById(ResourceIds.reportButton);
        menuButton = view.findViewById(ResourceIds.menuButton);
        moreButton = view.findViewById(ResourceIds.moreButton);
        bottomLayout = view.findViewById(ResourceIds.bottomLayout);
        divider = view.findViewById(ResourceIds.divider);
        statusText = view.findViewById(ResourceIds.statusText);
        levelText = view.findViewById(ResourceIds.levelText);
        colorBarView = view.findViewById(ResourceIds.colorBar);
        // The color bar is optional per layout, and the null check lets layouts without it share
        // this holder.
        if (colorBarView != null) {
            colorBarView.setBackgroundColor(AppPrefs.getInstance().getCardColor());
        }
        touchFrame = view.findViewById(ResourceIds.touchFrame);
    }

}
