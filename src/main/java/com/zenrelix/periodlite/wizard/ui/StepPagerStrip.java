/*
 * Draws a wizard progress strip: equal bars with fixed gaps across the width, those up to
 * currentPage in the strong colour and the rest faint. Both setters trigger a redraw.
 */
package com.zenrelix.periodlite.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of one bar per wizard step: the steps up to the current one are drawn strong, the rest
 * faint.
 */
public class StepPagerStrip extends View {
    private final Paint donePaint = new Paint();
    private final Paint nextPaint = new Paint();
    private int pageCount;
    private int currentPage;

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        nextPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 6dp unless the parent's measure spec limits or fixes it.
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages nothing is drawn, which also avoids dividing by zero below.
        if (pageCount <= 0) {
            return;
        }
        float gap = 4 * getResources().getDisplayMetrics().density;
        // Example: a view 300px wide at density 2 gives an 8px gap, so 3 pages get bars (300 - 16)
        // / 3 ≈ 94.7px wide, starting at 0, 102.7 and 205.3.
        float width = (getWidth() - gap * (pageCount - 1)) / pageCount;
        for (int i = 0; i < pageCount; i++) {
            float left = i * (width + gap);
            // With currentPage 1, bars 0 and 1 are strong; currentPage starts at 0, so the first
            // bar is strong before any call.
            canvas.drawRect(left, 0, left + width, getHeight(), i <= currentPage ? donePaint : nextPaint);
        }
    }
}
