/*
 * Keeps references to a grid item layout's frames, images, cards and text views. Each one is found
 * by id once, when the holder is built, so binding code reads these fields instead of searching
 * the view tree on every bind. The fields are package-private, so code in the same package assigns
 * content to them directly. The class adds no other behavior, and the superclass constructor runs
 * before any lookup.
 */
package com.zenrelix.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import res.ViewIds;

public class MediaGridViewHolder  extends BaseItemViewHolder {
    /**
     * Each field is assigned once in the constructor and never reassigned here, so its value is
     * tied to the itemView passed in.
     */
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
     * findViewById returns null for an id that the inflated layout lacks, so any field here may be
     * null if this holder is given a different layout; binding code should check before use.
     */
    public MediaGridViewHolder(View itemView) {
        super(itemView);

        frameA = itemView.findViewById(ViewIds.frame_a);
        frameB = itemView.findViewById(ViewIds.frame_b);
        imageA = itemView.findViewById(ViewIds.image_a);
        frameC = itemView.findViewById(ViewIds.frame_c);
        imageB = itemView.findViewById(ViewIds.image_b);
        cardA = itemView.findViewById(ViewIds.card_a);
        imageC = itemView.findViewById(ViewIds.image_c);
        textA = itemView.findViewById(ViewIds.text_a);
        textB = itemView.findViewById(ViewIds.text_b);
        frameD = itemView.findViewById(ViewIds.frame_d);
        imageD = itemView.findViewById(ViewIds.image_d);
        cardB = itemView.findViewById(ViewIds.card_b);
        imageE = itemView.findViewById(ViewIds.image_e);
        cardC = itemView.findViewById(ViewIds.card_c);
        imageF = itemView.findViewById(ViewIds.image_f);
        textC = itemView.findViewById(ViewIds.text_c);
        textD = itemView.findViewById(ViewIds.text_d);
        frameE = itemView.findViewById(ViewIds.frame_e);
        imageG = itemView.findViewById(ViewIds.image_g);
        cardD = itemView.findViewById(ViewIds.card_d);
        cardE = itemView.findViewById(ViewIds.card_e);
        imageH = itemView.findViewById(ViewIds.image_h);
        textE = itemView.findViewById(ViewIds.text_e);
        textF = itemView.findViewById(ViewIds.text_f);
        frameF = itemView.findViewById(ViewIds.frame_f);
        imageI = itemView.findViewById(ViewIds.image_i);
        cardF = itemView.findViewById(ViewIds.card_f);
        cardG = itemView.findViewById(ViewIds.card_g);
        imageJ = itemView.findViewById(ViewIds.image_j);
        textG = itemView.findViewById(ViewIds.text_g);
        textH = itemView.findViewById(ViewIds.text_h);
        frameG = itemView.findViewById(ViewIds.frame_g);
        imageK = itemView.findViewById(ViewIds.image_k);
        cardH = itemView.findViewById(ViewIds.card_h);
    }

}
