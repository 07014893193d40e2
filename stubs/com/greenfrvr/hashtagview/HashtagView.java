// Stand-in for the tag view library com.greenfrvr:hashtag-view: not served by Maven Central.
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one toggle chip per item, laid out in rows that wrap. A tap flips the chip's selection
 * and tells the select listeners; a selected chip is dark pink, an unselected one dark grey.
 */
public class HashtagView extends ViewGroup {

    /** Makes the text of an item's chip. */
    public interface DataTransform<T> {
        CharSequence prepare(T item);
    }

    /** Tells whether an item's chip starts selected. */
    public interface DataSelector<T> {
        boolean preselect(T item);
    }

    public interface TagsSelectListener {
        void onItemSelected(Object item, boolean selected);
    }

    private static final int SELECTED_COLOR = 0xFFC2185B;
    private static final int UNSELECTED_COLOR = 0xFF616161;
    private final List<TagsSelectListener> selectListeners = new ArrayList<>();
    private final int gap;

    public HashtagView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes go only to ViewGroup and are never read, so tag colours, margins,
     * paddings and row settings set in a layout change nothing in this stub, unlike the library's
     * view, which reads its own styled attributes.
     */
    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    public <T> void setData(List<T> list, DataTransform<T> transform, DataSelector<T> selector) {
        removeAllViews();
        for (final T item : list) {
            final TextView chip = new TextView(getContext());
            chip.setText(transform.prepare(item));
            chip.setTextColor(0xFFFFFFFF);
            chip.setPadding(2 * gap, gap, 2 * gap, gap);
            showSelected(chip, selector.preselect(item));
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = !chip.isSelected();
                    showSelected(chip, selected);
                    for (TagsSelectListener listener : new ArrayList<>(selectListeners)) {
                        listener.onItemSelected(item, selected);
                    }
                }
            });
            addView(chip);
        }
    }

    public void addOnTagSelectListener(TagsSelectListener listener) {
        selectListeners.add(listener);
    }

    private static void showSelected(TextView chip, boolean selected) {
        chip.setSelected(selected);
        chip.setBackgroundColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest, widthMeasureSpec),
                resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > r - l) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
