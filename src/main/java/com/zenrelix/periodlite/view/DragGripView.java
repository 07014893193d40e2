/*
 * Draws a column of three-wide square ridges for use as a drag grip, in the color and horizontal
 * position set by the gravity and color XML attributes. The constructor reads those attributes and
 * the ridge size and gap dimensions once and builds the shared Paint. onSizeChanged stores the
 * view size, and onDraw uses it to fit as many whole rows as the padded height allows and centre
 * them vertically.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.zenrelix.periodlite.R;

/**
 * View that draws a grid of small square ridges, three per row, used as a
 * drag grip.
 */
public class DragGripView extends View {

    /**
     * Attribute order matters: the constructor reads gravity at index 0 and color at index 1.
     */
    private static final int[] ATTRS = {
            android.R.attr.gravity, // gravity of the grip view
            android.R.attr.color // color of the ridges
    };

    /**
     * Gravity determines where the ridges will lie in the view.
     */
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private int color = 0x33333333;

    private Paint paint;
    /**
     * Size of a single square ridge.
     */
    private float ridgeSize;

    /**
     * Gap between ridges.
     */
    private float ridgeGap;

    /**
     * Set in onSizeChanged; onDraw reads them for the centred horizontal case and for the vertical
     * fit, so they stay 0 until the first size change.
     */
    private int viewWidth;
    private int viewHeight;

    public DragGripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Theme defaults apply for any attribute missing from XML, and the TypedArray is recycled once
     * both values are read.
     */
    public DragGripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attrArray = context.obtainStyledAttributes(attrs, ATTRS);
        gravity = attrArray.getInteger(0, gravity);
        color = attrArray.getColor(1, color);
        attrArray.recycle();
        Resources resources = getResources();
        // Dimensions come back as whole pixels, so ridge positions start on pixel boundaries.
        ridgeSize = resources.getDimensionPixelSize(
                R.dimen.drag_grip_ridge_size);
        ridgeGap = resources.getDimensionPixelSize(
                R.dimen.drag_grip_ridge_gap);
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Total grip width: three ridges and the two gaps between them, e.g. size 4 and gap 2 give
        // 16.
        float width = ridgeSize * 3 + ridgeGap * 2;
        float left;

        // Only the horizontal gravity bits are tested; any other value falls through to the left
        // edge.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                left = getWidth() - getPaddingRight() - width;
                break;
            case Gravity.LEFT:
                left = getPaddingLeft();
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = getPaddingLeft() +
                        (viewWidth - getPaddingLeft() - getPaddingRight() - width) / 2.0f;
                break;
            default:
                left = getPaddingLeft();
        }
        float progRidgeGap = ridgeGap;
        float progRidgeSize = ridgeSize;

        float maxHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        // Counts whole rows that fit, adding one gap because the last row has no gap after it,
        // e.g. height 20, size 4, gap 2 gives (20+2)/6 = 3 rows.
        int ridgeCount = (int) ((maxHeight + progRidgeGap) / (progRidgeSize + progRidgeGap));
        float blockSize = progRidgeSize + progRidgeGap;
        // Centres the block of rows vertically: three rows take 3*6-2 = 16 of 20 pixels, so
        // drawing starts 2 below the top padding.
        float top = getPaddingTop() + (viewHeight - getPaddingTop() - getPaddingBottom() -
                (blockSize * ridgeCount - progRidgeGap)) / 2.0f;

        for (int i = 0; i < ridgeCount; i++) {
            for (int j = 0; j < 3; j++) {
                canvas.drawRect(
                        left + j * (progRidgeSize + progRidgeGap),
                        top + i * (progRidgeSize + progRidgeGap),
                        left + progRidgeSize + j * (progRidgeSize + progRidgeGap),
                        top + progRidgeSize + i * (progRidgeSize + progRidgeGap),
                        paint
                );
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = ((int) (ridgeSize * 3 + ridgeGap * 2)) +
                getPaddingLeft() + getPaddingRight();
        // Width asks for the grip plus horizontal padding; height asks for one ridge, and
        // resolveSize lets the parent's spec override either.
        setMeasuredDimension(
                resolveSize(size, widthMeasureSpec),
                resolveSize((int) ridgeSize, heightMeasureSpec)
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }
}
