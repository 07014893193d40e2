/*
 * Extends CommentViewHolder with cached references to the frames, images, cards, badges and text
 * views of one row. The constructor looks them all up by ID once, after the superclass runs, so
 * binding code can fill each slot without repeated lookups. The views are grouped by slot: top,
 * middle-left, middle, bottom, bottom-left, bottom-right, extra, extra-side and last. findViewById
 * returns null for any ID missing from the inflated layout, so any field may be null and code that
 * uses one must check first.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.news.ResourceIds;

public class ThreadViewHolder extends CommentViewHolder {

    /**
     * The top slot has two frames but only one image, for the left side.
     */
    FrameLayout topLeftFrame;
    FrameLayout topRightFrame;
    ImageView topLeftImage;

    FrameLayout middleLeftFrame;
    ImageView middleLeftImage;
    CardView middleLeftCard;
    ImageView middleLeftBadge;
    TextView middleLeftTitle;
    TextView middleLeftSubtitle;

    /**
     * Unlike middle-left, the middle slot has no title or subtitle views.
     */
    FrameLayout middleFrame;
    ImageView middleImage;
    CardView middleCard;
    ImageView middleBadge;

    CardView bottomCard;
    ImageView bottomImage;
    TextView bottomTitle;
    TextView bottomSubtitle;
    FrameLayout bottomFrame;
    ImageView bottomBadge;

    /**
     * The bottom-left slot keeps only a card, with no image or text views.
     */
    CardView bottomLeftCard;


    CardView bottomRightCard;
    ImageView bottomRightImage;
    TextView bottomRightTitle;
    TextView bottomRightSubtitle;

    FrameLayout extraFrame;
    ImageView extraImage;
    CardView extraCard;

    /**
     * The extra-side slot has a card, an image and two text views but no frame.
     */
    CardView extraSideCard;
    ImageView extraSideImage;
    TextView extraSideTitle;
    TextView extraSideSubtitle;

    /**
     * The last slot, like the extra slot, keeps only a frame, an image and a card.
     */
    FrameLayout lastFrame;
    ImageView lastImage;
    CardView lastCard;


    /**
     * super runs first, so the CommentViewHolder setup on the same itemView is done before these
     * lookups; the lookups only store references and do not change the views.
     */
    public ThreadViewHolder(View itemView) {
        super(itemView);

        topLeftFrame = itemView.findViewById(ResourceIds.topLeftFrame);
        topRightFrame = itemView.findViewById(ResourceIds.topRightFrame);
        topLeftImage = itemView.findViewById(ResourceIds.topLeftImage);

        middleLeftFrame = itemView.findViewById(ResourceIds.middleLeftFrame);
        middleLeftImage = itemView.findViewById(ResourceIds.middleLeftImage);
        middleLeftCard = itemView.findViewById(ResourceIds.middleLeftCard);
        middleLeftBadge = itemView.findViewById(ResourceIds.middleLeftBadge);
        middleLeftTitle = itemView.findViewById(ResourceIds.middleLeftTitle);
        middleLeftSubtitle = itemView.findViewById(ResourceIds.middleLeftSubtitle);

        middleFrame = itemView.findViewById(ResourceIds.middleFrame);
        middleImage = itemView.findViewById(ResourceIds.middleImage);
        middleCard = itemView.findViewById(ResourceIds.middleCard);
        middleBadge = itemView.findViewById(ResourceIds.middleBadge);

        bottomCard = itemView.findViewById(ResourceIds.bottomCard);
        bottomImage = itemView.findViewById(ResourceIds.bottomImage);
        bottomTitle = itemView.findViewById(ResourceIds.bottomTitle);
        bottomSubtitle = itemView.findViewById(ResourceIds.bottomSubtitle);
        bottomFrame = itemView.findViewById(ResourceIds.bottomFrame);
        bottomBadge = itemView.findViewById(ResourceIds.bottomBadge);

        bottomLeftCard = itemView.findViewById(ResourceIds.bottomLeftCard);


        bottomRightCard = itemView.findViewById(ResourceIds.bottomRightCard);
        bottomRightImage = itemView.findViewById(ResourceIds.bottomRightImage);
        bottomRightTitle = itemView.findViewById(ResourceIds.bottomRightTitle);
        bottomRightSubtitle = itemView.findViewById(ResourceIds.bottomRightSubtitle);

        extraFrame = itemView.findViewById(ResourceIds.extraFrame);
        extraImage = itemView.findViewById(ResourceIds.extraImage);
        extraCard = itemView.findViewById(ResourceIds.extraCard);

        extraSideCard = itemView.findViewById(ResourceIds.extraSideCard);
        extraSideImage = itemView.findViewById(ResourceIds.extraSideImage);
        extraSideTitle = itemView.findViewById(ResourceIds.extraSideTitle);
        extraSideSubtitle = itemView.findViewById(ResourceIds.extraSideSubtitle);

        lastFrame = itemView.findViewById(ResourceIds.lastFrame);
        lastImage = itemView.findViewById(ResourceIds.lastImage);
        lastCard = itemView.findViewById(ResourceIds.lastCard);
    }
}
