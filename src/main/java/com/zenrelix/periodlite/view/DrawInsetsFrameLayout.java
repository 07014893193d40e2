/*
 * Lays out content inside the system window insets and paints the inset strips with the theme's
 * colorPrimaryDark. The constructors resolve that color into a drawable and turn drawing off.
 * fitSystemWindows then stores the insets, pads the content, turns drawing on and notifies an
 * optional callback. onDraw fills the top strip across the full width and the left and right
 * strips between the top and bottom insets.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.zenrelix.periodlite.R;

/**
 * FrameLayout that paints the system window insets with the theme's
 * colorPrimaryDark and pads its content by them.
 */
public class DrawInsetsFrameLayout extends FrameLayout {

    /**
     * Receives each new inset rectangle as it arrives in fitSystemWindows, before the padding is
     * applied.
     */
    public interface InsetsCallback {
        void onInsetsChanged(Rect insets);
    }

    private Drawable statusBarBackground;
    private Rect lastInsets;
    private Rect tempRect = new Rect();

    private InsetsCallback insetsCallback;
    /**
     * When false, the bottom inset is not used as padding, so content reaches the bottom edge.
     */
    private boolean useBottomPadding = false;

    public DrawInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public DrawInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * The color comes from the resolved theme attribute's data, so colorPrimaryDark must resolve
     * to a color value.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        if (statusBarBackground == null) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int color = typedValue.data;
            statusBarBackground = new ColorDrawable(color);
        }
        // Drawing stays off until insets arrive, because onDraw has nothing to paint before then.
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps a private copy, so later changes to the passed Rect do not alter what onDraw
        // paints.
        lastInsets = new Rect(insets);
        // Drawing is switched on only when there is a background to paint the strips with.
        setWillNotDraw(statusBarBackground == null);
        postInvalidate();

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        if (useBottomPadding) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        } else {
            setPadding(insets.left, insets.top, insets.right, 0);
        }
        // Returning true consumes the insets, so children do not get them through this call.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (statusBarBackground != null) {
            // Registering the view as the drawable's callback lets drawable invalidations redraw
            // this view; detach clears it again.
            statusBarBackground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (statusBarBackground != null) {
            statusBarBackground.setCallback(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // No bottom strip is drawn; the side strips stop at height minus the bottom inset.
        if (lastInsets != null && statusBarBackground != null) {
            tempRect.set(0, 0, width, lastInsets.top);
            statusBarBackground.setBounds(tempRect);
            statusBarBackground.draw(canvas);

            tempRect.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            statusBarBackground.setBounds(tempRect);
            statusBarBackground.draw(canvas);

            tempRect.set(width - lastInsets.right, lastInsets.top,
                    width, height - lastInsets.bottom);
            statusBarBackground.setBounds(tempRect);
            statusBarBackground.draw(canvas);
        }
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        insetsCallback = callback;
    }

    public void setUseBottomPadding(boolean useBottom) {
        useBottomPadding = useBottom;
    }
}
