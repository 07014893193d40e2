/*
 * Places visible children left to right and wraps them onto new rows, with XML-set horizontal and
 * vertical spacing that defaults to 5 pixels. onMeasure measures each child, groups the children
 * into RowLine records and sizes the layout from the widest row and the summed row heights. It
 * stores the rows, and onLayout walks the children again using those rows for line heights.
 * Measuring must therefore run before layout.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.period.ui.StyleableIds;

public class RowLayout extends ViewGroup {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    /**
     * Starts empty; onLayout calls next() on its iterator, so it needs the list onMeasure stores.
     */
    private List<RowLine> rows = Collections.emptyList();

    /**
     * Tracks the width used and the tallest child of one row while onMeasure fills it.
     */
    private final class RowLine {
        private final int maxWidth;
        private final int wrapMode;
        private int usedWidth;
        private int rowHeight;

        public RowLine(int maxWidth, int wrapMode) {
            this.maxWidth = maxWidth;
            this.wrapMode = wrapMode;
        }

        /**
         * The first child adds no spacing, e.g. with spacing 5 and widths 40 then 40 the row uses
         * 40, then 85.
         */
        private int widthWithSpacing(int measuredWidth) {
            return this.usedWidth == 0
                    ? measuredWidth
                    : usedWidth + horizontalSpacing + measuredWidth;
        }

        public void addChild(int measuredWidth, int measuredHeight) {
            this.usedWidth = widthWithSpacing(measuredWidth);
            this.rowHeight = Math.max(rowHeight, measuredHeight);
        }

        public int getRowHeight() {
            return rowHeight;
        }

        public int getUsedWidth() {
            return usedWidth;
        }

        /**
         * Rows never wrap when the width spec is UNSPECIFIED; otherwise a child wraps when it
         * would push the row past maxWidth, e.g. 85 plus 5 plus 30 = 120 over 100.
         */
        public boolean wouldOverflow(int measuredWidth) {
            return wrapMode != MeasureSpec.UNSPECIFIED
                    && widthWithSpacing(measuredWidth) > maxWidth;
        }
    }

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.styleIds134);

        this.horizontalSpacing = a.getDimensionPixelSize(0, 5);
        this.verticalSpacing = a.getDimensionPixelSize(1, 5);

        a.recycle();
    }

    /**
     * MATCH_PARENT gets the whole available size exactly, WRAP_CONTENT gets it as an AT_MOST bound
     * (or stays UNSPECIFIED, mode 0, when the parent is), and a fixed size is passed exactly.
     */
    private int makeChildMeasureSpec(int layoutParam, int availableSize, int wrapMode) {
        if (layoutParam == LayoutParams.MATCH_PARENT)
            return MeasureSpec.makeMeasureSpec(availableSize, MeasureSpec.EXACTLY);

        if (layoutParam == LayoutParams.WRAP_CONTENT)
            return MeasureSpec.makeMeasureSpec(availableSize, wrapMode == 0 ? 0 : MeasureSpec.AT_MOST);

        return MeasureSpec.makeMeasureSpec(layoutParam, MeasureSpec.EXACTLY);
    }

    /**
     * GONE children are dropped, so they take neither space nor spacing; INVISIBLE ones still take
     * space.
     */
    private List<View> getLayoutChildren() {
        List<View> children = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == GONE) continue;
            children.add(child);
        }
        return children;
    }

    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }

    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping here is decided again from measured widths against the right padding edge,
        // while the stored rows supply only each row's height.
        int maxWidth = getMeasuredWidth() - getPaddingRight();
        int left = getPaddingLeft(), top = getPaddingTop();
        Iterator<RowLine> rowIterator = rows.iterator();
        RowLine currentRow = rowIterator.next();
        for (View child : getLayoutChildren()) {
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            if (left + measuredWidth > maxWidth) {
                left = getPaddingLeft();
                top += currentRow.rowHeight + verticalSpacing;
                // With no further stored row, the last one's height is reused for the rows after
                // it.
                if (rowIterator.hasNext())
                    currentRow = rowIterator.next();
            }
            child.layout(left, top, left + measuredWidth, top + measuredHeight );
            left += measuredWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children are offered the spec size minus padding in both directions.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding();

        List<RowLine> rows = new ArrayList<>();
        RowLine currentRow = new RowLine(maxWidth, widthMode);
        rows.add(currentRow);

        for (View child : getLayoutChildren()) {
            final LayoutParams layoutParams = child.getLayoutParams();

            child.measure(
                    makeChildMeasureSpec(layoutParams.width, maxWidth, widthMode),
                    makeChildMeasureSpec(layoutParams.height, maxHeight, heightMode));

            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();

            // A child too wide even for an empty row still goes onto that empty row; a new row is
            // started only when the current one already holds something.
            if (currentRow.wouldOverflow(measuredWidth)) {
                currentRow = new RowLine(maxWidth, widthMode);
                rows.add(currentRow);
            }

            currentRow.addChild(measuredWidth, measuredHeight);
        }

        int usedHeight = 0;
        int usedWidth = 0;
        // Spacing is added between rows only, e.g. rows 20 and 30 high with spacing 5 give 55 plus
        // padding.
        for (int i=0; i<rows.size(); i++) {
            RowLine row = rows.get(i);
            usedHeight += row.getRowHeight();
            if (i < rows.size() - 1)
                usedHeight += verticalSpacing;
            usedWidth = Math.max(usedWidth, row.getUsedWidth());
        }
        // An EXACTLY spec is honoured as given; other modes report content size plus padding, even
        // when that exceeds an AT_MOST bound.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.getSize(widthMeasureSpec)
                        : getHorizontalPadding() + usedWidth,
                heightMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.getSize(heightMeasureSpec)
                        : getVerticalPadding() + usedHeight);

        // Stored read-only for onLayout, which runs after this measure pass.
        this.rows = Collections.unmodifiableList(rows);
    }
}
