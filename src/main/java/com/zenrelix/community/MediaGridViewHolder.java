package com.zenrelix.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import res.ViewIds;

/**
 * Keeps direct references to the grid's frames, images, cards and texts so that binding does not
 * search the view tree.
 */
public class MediaGridViewHolder  extends BaseItemViewHolder {
    FrameLayout frameA;
    FrameLayout frameB;
    ImageView imageA;
    FrameLayout frameC;
    ImageView imageB;
    CardView cardA;
    ImageView imageC;
    TextView textA;
    TextView textB;
    FrameLayout frameD;
    ImageView imageD;
    CardView cardB;
    ImageView imageE;
    CardView cardC;
    ImageView imageF;
    TextView textC;
    TextView textD;
    FrameLayout frameE;
    ImageView imageG;
    CardView cardD;
    CardView cardE;
    ImageView imageH;
    TextView textE;
    TextView textF;
    FrameLayout frameF;
    ImageView imageI;
    CardView cardF;
    CardView cardG;
    ImageView imageJ;
    TextView textG;
    TextView textH;
    FrameLayout frameG;
    ImageView imageK;
    CardView cardH;

    /**
     * The base holder's constructor runs first. Each lookup runs once per holder, and recycled
     * holders reuse these references.
     */
    public MediaGridViewHolder(View itemView) {
        super(itemView);

        // A lookup returns null when the inflated layout lacks that id, and the cast passes null
        // through, so code using these fields must allow for null.
        frameA = (FrameLayout) itemView.findViewById(ViewIds.frame_a);
        frameB = (FrameLayout) itemView.findViewById(ViewIds.frame_b);
        imageA = (ImageView) itemView.findViewById(ViewIds.image_a);
        frameC = (FrameLayout) itemView.findViewById(ViewIds.frame_c);
        imageB = (ImageView) itemView.findViewById(ViewIds.image_b);
        cardA = (CardView) itemView.findViewById(ViewIds.card_a);
        imageC = (ImageView) itemView.findViewById(ViewIds.image_c);
        textA = (TextView) itemView.findViewById(ViewIds.text_a);
        textB = (TextView) itemView.findViewById(ViewIds.text_b);
        frameD = (FrameLayout) itemView.findViewById(ViewIds.frame_d);
        imageD = (ImageView) itemView.findViewById(ViewIds.image_d);
        cardB = (CardView) itemView.findViewById(ViewIds.card_b);
        imageE = (ImageView) itemView.findViewById(ViewIds.image_e);
        cardC = (CardView) itemView.findViewById(ViewIds.card_c);
        imageF = (ImageView) itemView.findViewById(ViewIds.image_f);
        textC = (TextView) itemView.findViewById(ViewIds.text_c);
        textD = (TextView) itemView.findViewById(ViewIds.text_d);
        frameE = (FrameLayout) itemView.findViewById(ViewIds.frame_e);
        imageG = (ImageView) itemView.findViewById(ViewIds.image_g);
        cardD = (CardView) itemView.findViewById(ViewIds.card_d);
        cardE = (CardView) itemView.findViewById(ViewIds.card_e);
        imageH = (ImageView) itemView.findViewById(ViewIds.image_h);
        textE = (TextView) itemView.findViewById(ViewIds.text_e);
        textF = (TextView) itemView.findViewById(ViewIds.text_f);
        frameF = (FrameLayout) itemView.findViewById(ViewIds.frame_f);
        imageI = (ImageView) itemView.findViewById(ViewIds.image_i);
        cardF = (CardView) itemView.findViewById(ViewIds.card_f);
        cardG = (CardView) itemView.findViewById(ViewIds.card_g);
        imageJ = (ImageView) itemView.findViewById(ViewIds.image_j);
        textG = (TextView) itemView.findViewById(ViewIds.text_g);
        textH = (TextView) itemView.findViewById(ViewIds.text_h);
        frameG = (FrameLayout) itemView.findViewById(ViewIds.frame_g);
        imageK = (ImageView) itemView.findViewById(ViewIds.image_k);
        cardH = (CardView) itemView.findViewById(ViewIds.card_h);
    }

}
