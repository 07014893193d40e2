/*
 * The colours are read once in the constructor, so a theme change shows only on a newly created
 * view. Each draw sizes both circles from the view's width alone.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrelix.periodlite.R;

import period.ThemeManager;

/**
 * Draws a filled circle with an outline ring in colours taken from ThemeManager.
 */
public class CircleView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private float strokeWidth = 0;

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        int strokeColor = ThemeManager.getCalendarSelectedColor(getContext());
        int fillColor = ThemeManager.getCalendarSelectedLiteColor(getContext());
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        // The stroke width comes from R.dimen.one, and the ring radius below is reduced by the
        // same amount.
        strokeWidth = getResources().getDimension(R.dimen.one);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radii use integer halving of the width: a 100-pixel-wide view gets a fill radius of 50
        // and, with a 2-pixel stroke, a ring radius of 48. The stroke straddles its path, so that
        // ring covers radii 47 to 49.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - strokeWidth, strokePaint);
    }

}
