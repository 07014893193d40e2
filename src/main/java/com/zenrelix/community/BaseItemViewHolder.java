/*
 * Shared base for feed row holders. The constructor resolves every known child id in the inflated
 * row once, so binding code reaches views through fields instead of repeated lookups. Because
 * findViewById returns null for ids the layout lacks, any field may be null for a given subclass
 * layout and must be checked before use. The accent view, when present, is tinted with the
 * configured accent color at construction.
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

import com.zenrelix.common.AppConfig;

import java.util.ArrayList;

import res.R;

/**
 * Abstract, so each row kind brings its own layout through a subclass while sharing these lookups.
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Starts at -1 until code using the holder assigns a row position.
     */
    int position =-1;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        // Lookups run against the row passed in, so each holder binds only to its own row's
        // children.
        rootLayout=itemView.findViewById(R.id.root_layout);
        scrollView=itemView.findViewById(R.id.scroll_view);
        leftPanel=itemView.findViewById(R.id.left_panel);
        rightPanel=itemView.findViewById(R.id.right_panel);
        titleView=itemView.findViewById(R.id.title_view);
        subtitleView=itemView.findViewById(R.id.subtitle_view);
        nameView=itemView.findViewById(R.id.name_view);
        dateView=itemView.findViewById(R.id.date_view);
        statView1=itemView.findViewById(R.id.stat_view_1);
        statView2=itemView.findViewById(R.id.stat_view_2);
        statView3=itemView.findViewById(R.id.stat_view_3);
        statView4=itemView.findViewById(R.id.stat_view_4);
        statView5=itemView.findViewById(R.id.stat_view_5);
        image1 =itemView.findViewById(R.id.image_1);
        image2 =itemView.findViewById(R.id.image_2);
        image3 =itemView.findViewById(R.id.image_3);
        image4 =itemView.findViewById(R.id.image_4);
        image5 =itemView.findViewById(R.id.image_5);
        image6 =itemView.findViewById(R.id.image_6);
        footerLayout=itemView.findViewById(R.id.footer_layout);
        divider=itemView.findViewById(R.id.divider);
        headerLayout=itemView.findViewById(R.id.header_layout);
        likesText =itemView.findViewById(R.id.likes_text);
        commentsText =itemView.findViewById(R.id.comments_text);
        viewsText=itemView.findViewById(R.id.views_text);
        avatarView=itemView.findViewById(R.id.avatar_view);
        menuButton =itemView.findViewById(R.id.menu_button);
        timeText=itemView.findViewById(R.id.time_text);
        bottomLayout =itemView.findViewById(R.id.bottom_layout);
        linkText=itemView.findViewById(R.id.link_text);
        captionText=itemView.findViewById(R.id.caption_text);
        descriptionText=itemView.findViewById(R.id.description_text);
        shareButton =itemView.findViewById(R.id.share_button);
        likeButton =itemView.findViewById(R.id.like_button);
        commentButton =itemView.findViewById(R.id.comment_button);
        saveButton=itemView.findViewById(R.id.save_button);
        moreButton =itemView.findViewById(R.id.more_button);
        thumbnailView =itemView.findViewById(R.id.thumbnail_view);
        // Resolves the same id as divider, so separator and divider refer to one view.
        separator=itemView.findViewById(R.id.divider);
        footerText=itemView.findViewById(R.id.footer_text);
        badgeText=itemView.findViewById(R.id.badge_text);

        accentView=itemView.findViewById(R.id.accent_view);
        // Skipped when the layout has no accent view, since calling on null would throw.
        if(accentView!=null) {
            accentView.setBackgroundColor(AppConfig.getInstance().getAccentColor());
        }
        overlayLayout=itemView.findViewById(R.id.overlay_layout);
    }

    /**
     * Field types must match the views in the layouts, because the generic findViewById casts to
     * the declared type and a mismatch fails at construction.
     */
    RelativeLayout rootLayout;
    HorizontalScrollView scrollView;
    FrameLayout leftPanel;
    FrameLayout rightPanel;
    TextView titleView;
    TextView subtitleView;


    TextView nameView;
    TextView dateView;
    TextView statView1;
    TextView statView2;
    TextView statView3;
    TextView statView4;
    TextView statView5;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image4;
    ImageView image5;
    ImageView image6;
    LinearLayout footerLayout;
    View divider;

    LinearLayout headerLayout;
    TextView likesText;
    TextView commentsText;
    TextView viewsText;
    ImageView avatarView;
    ImageButton menuButton;
    TextView timeText;
    LinearLayout bottomLayout;
    TextView linkText;
    /**
     * Public, unlike most fields, so code outside this package can reach the caption and the save
     * button.
     */
    public  TextView captionText;
    TextView descriptionText;
    ImageButton shareButton;
    ImageButton likeButton;
    ImageButton commentButton;
    public ImageButton saveButton;
    ImageButton moreButton;
    ImageView thumbnailView;
    View separator;
    TextView footerText;
    TextView badgeText;
    /**
     * Raw list left null here; the constructor does not assign it.
     */
    public ArrayList itemList;
    /**
     * Both default to 0 and are not set by the constructor.
     */
    int selectedPosition;
    int lastPosition;
    View accentView;
    FrameLayout overlayLayout;

}
