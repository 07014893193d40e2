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

/**
 * Holds the views of one comment row. findViewById gives null for ids the inflated layout lacks,
 * and only the color bar is checked here, so any other field may be null for layouts without that
 * view.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    int scrollOffset;
    int maxScroll;
    public ArrayList<CommentItemData> replies;
    /**
     * -1 until a position is assigned.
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
        rootLayout = (RelativeLayout)view.findViewById(ResourceIds.rootLayout);
        scrollView = (HorizontalScrollView)view.findViewById(ResourceIds.scrollView);
        imageFrame = (FrameLayout)view.findViewById(ResourceIds.imageFrame);
        mediaFrame = (FrameLayout)view.findViewById(ResourceIds.mediaFrame);
        userNameText = (TextView)view.findViewById(ResourceIds.userNameText);
        dateText = (TextView)view.findViewById(ResourceIds.dateText);
        likeText = (TextView)view.findViewById(ResourceIds.likeText);
        replyText = (TextView)view.findViewById(ResourceIds.replyText);
        headerText = (TextView)view.findViewById(ResourceIds.headerText);
        nameText = (TextView)view.findViewById(ResourceIds.nameText);
        countText = (TextView)view.findViewById(ResourceIds.countText);
        replyLabelText = (TextView)view.findViewById(ResourceIds.replyLabelText);
        timeText = (TextView)view.findViewById(ResourceIds.timeText);
        badgeIcon = (ImageView)view.findViewById(ResourceIds.badgeIcon);
        avatarIcon = (ImageView)view.findViewById(ResourceIds.avatarIcon);
        photoIcon = (ImageView)view.findViewById(ResourceIds.photoIcon);
        flagIcon = (ImageView)view.findViewById(ResourceIds.flagIcon);
        shareIcon = (ImageView)view.findViewById(ResourceIds.shareIcon);
        pinIcon = (ImageView)view.findViewById(ResourceIds.pinIcon);
        multiImageFrame = (LinearLayout)view.findViewById(ResourceIds.multiImageFrame);
        // highlightView and divider are looked up by the same id, so both fields refer to the same
        // view and a change through one shows through the other.
        highlightView = view.findViewById(ResourceIds.divider);
        footerLayout = (LinearLayout)view.findViewById(ResourceIds.footerLayout);
        titleText = (TextView)view.findViewById(ResourceIds.titleText);
        subtitleText = (TextView)view.findViewById(ResourceIds.subtitleText);
        bodyText = (TextView)view.findViewById(ResourceIds.bodyText);
        avatarImage = (ImageView)view.findViewById(ResourceIds.avatarImage);
        likeButton = (ImageButton)view.findViewById(ResourceIds.likeButton);
        likeCountText = (TextView)view.findViewById(ResourceIds.likeCountText);
        actionRow = (LinearLayout)view.findViewById(ResourceIds.actionRow);
        counterText = (TextView)view.findViewById(ResourceIds.counterText);
        replyCountText = (TextView)view.findViewById(ResourceIds.replyCountText);
        voteText = (TextView)view.findViewById(ResourceIds.voteText);
        replyButton = (ImageButton)view.findViewById(ResourceIds.replyButton);
        deleteButton = (ImageButton)view.findViewById(ResourceIds.deleteButton);
        reportButton = (ImageButton)view.findViewById(ResourceIds.reportButton);
        menuButton = (ImageButton)view.findViewById(ResourceIds.menuButton);
        moreButton = (ImageButton)view.findViewById(ResourceIds.moreButton);
        bottomLayout = view.findViewById(ResourceIds.bottomLayout);
        divider = view.findViewById(ResourceIds.divider);
        statusText = (TextView)view.findViewById(ResourceIds.statusText);
        levelText = (TextView)view.findViewById(ResourceIds.levelText);
        // The card color is applied once, here. Recycling this holder does not pick up a later
        // color change; only newly created holders do.
        colorBarView = (View)view.findViewById(ResourceIds.colorBar);
        if (colorBarView != null) {
            colorBarView.setBackgroundColor(AppPrefs.getInstance().getCardColor());
        }
        touchFrame = (FrameLayout)view.findViewById(ResourceIds.touchFrame);
    }

}
