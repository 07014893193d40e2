/*
 * Acts as a LinearLayout that caps the sizes offered by its parent at a maximum width and height
 * read from XML attributes, both unlimited by default. onMeasure shrinks a spec's size to the cap
 * when the cap is smaller and keeps the spec's mode, then measures normally.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.period.ui.StyleableIds;

public class MaxLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public MaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 1 holds the width limit and index 0 the height limit; a missing attribute leaves
        // the limit at Integer.MAX_VALUE.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                StyleableIds.styleIds110);// get attrs
        maxWidth = ta.getDimensionPixelSize(
                1,
                Integer.MAX_VALUE);
        maxHeight = ta.getDimensionPixelSize(
                0,
                Integer.MAX_VALUE);
        ta.recycle();
    }

    @Override
    protected void onMeasure(
            int widthMeasureSpec,
            int heightMeasureSpec) {

        int width =
                MeasureSpec.getSize(widthMeasureSpec);
        // A spec is changed only when the cap is positive and below the offered size, e.g. cap 300
        // with 480 offered measures with 300.
        if (maxWidth > 0 && maxWidth < width) {
            int mode =
                    MeasureSpec
                            .getMode(widthMeasureSpec);
            // The parent's mode is kept, so EXACTLY stays exact at the smaller size and AT_MOST
            // becomes a tighter bound.
            widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(
                            maxWidth, mode);// create
            // new
            // MeasureSpec
        }

        int height =
                MeasureSpec
                        .getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < height) {
            int mode =
                    MeasureSpec
                            .getMode(heightMeasureSpec);
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(
                            maxHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
