/*
 * Draws a one-pixel stroke along the top edge or the left edge of the view in a fixed light
 * colour. The paint and an empty path are made at construction. Each layout rebuilds the path from
 * the current size, and onDraw only strokes whatever path the last layout left.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenrelix.periodlite.R;

public class DashedLineView extends View {

    private Paint linePaint;
    private Path path;

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DashedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(context.getResources().getColor(R.color.blue_grey_100));
        path = new Path();
        getResources();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawPath(path, linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int down) {
        super.onLayout(changed, left, top, right, down);
        // A fresh path on every layout keeps lines from earlier sizes from building up.
        path = new Path();

        // Horizontal line when wider than tall, vertical otherwise
        int h = this.getHeight();
        int w = this.getWidth();
        // Ties go horizontal, so a 40 by 40 view draws from (0,0) to (40,0).
        if (h <= w) {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.close();
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, h);
            path.close();
        }
    }
}
