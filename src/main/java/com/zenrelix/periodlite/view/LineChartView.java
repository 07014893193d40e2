/*
 * Plots a series of values as a smooth line over horizontal grid lines with value labels.
 * setChartData either rebuilds the points at their new values, or retargets the existing ones and
 * starts animationRunner. The runner advances every point each 20 ms until all are at rest. onDraw
 * scales the y axis from yAxisMin, set to 30 or 90 from the data's minimum, up to the largest
 * current value. It then draws the grid first and the curve over it, both through the shared
 * linePaint.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class LineChartView extends View {
    /**
     * One animated point per value; its current position, not its target, is what gets drawn.
     */
    private SpringMotion[] points;
    /**
     * Value at the bottom of the plot area; setMinvalue sets it to 30 or 90.
     */
    private int yAxisMin = 30;
    private Paint linePaint = new Paint();
    private static final int STEP_MANTISSAS[] = {1, 2, 5};

    /**
     * Advances every point to the same animation time, reposts itself while any point is still
     * moving, and invalidates on each pass so the last settled positions are drawn too.
     */
    private Runnable animationRunner = new Runnable() {
        @Override
        public void run() {
            long time = AnimationUtils.currentAnimationTimeMillis();
            boolean shouldRedraw = false;

            for (SpringMotion point : points) {
                point.update(time);
                if (!point.isAtRest()) {
                    shouldRedraw = true;
                }
            }
            if (shouldRedraw) {
                postDelayed(this, 20);
            }
            invalidate();
        }
    };

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a smooth cubic curve through all points.
     */
    private Path buildPath(float yAxisMax) {
        Path path = new Path();
        // Evenly spaces points across the padded width, with index 0 at the left padding and the
        // last index at the right.
        path.moveTo(xPosition(0), yPosition(this.points[0].getPosition(), yAxisMax));
        for (int i = 0; i < this.points.length - 1; i++) {
            float x1 = xPosition(i);
            float y1 = yPosition(this.points[i].getPosition(), yAxisMax);

            float x2 = xPosition(i + 1);
            float y2 = yPosition(this.points[clampIndex(i + 1)].getPosition(), yAxisMax);

            // Each point's tangent runs from its previous to its next neighbour; clampIndex makes
            // an end point use itself as the missing neighbour.
            float slopeX = x2 - xPosition(clampIndex(i - 1));
            float slopeY = y2 - yPosition(this.points[clampIndex(i - 1)].getPosition(), yAxisMax);

            float slope2X = xPosition(clampIndex(i + 2)) - x1;
            float slope2Y = yPosition(this.points[clampIndex(i + 2)].getPosition(), yAxisMax) - y1;

            // Control points sit 15% of each tangent away from the segment ends, so each segment
            // leaves and enters along its neighbours' direction and joints show no corners.
            float curve = 0.15f;

            float ctrl1x = (x1 + slopeX * curve);
            float ctrl1y = (y1 + slopeY * curve);

            float ctrl2x = (x2 - slope2X * curve);
            float ctrl2y = (y2 - slope2Y * curve);

            path.cubicTo(ctrl1x, ctrl1y, ctrl2x, ctrl2y, x2, y2);
        }
        return path;
    }

    /**
     * Draws the horizontal guide lines and the labels.
     */
    private void drawGridAndLabels(Canvas canvas, float yAxisMax) {
        // The step is chosen from the axis maximum itself, not from the span above yAxisMin.
        int step = niceStep(yAxisMax);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.GRAY);
        linePaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setTextSize(16);
        linePaint.setStrokeWidth(1);

        // Lines start at yAxisMin and stop below the maximum, so no lines appear when the maximum
        // is at or below yAxisMin.
        for(int value=yAxisMin; value < yAxisMax; value += step) {
            int y = (int) yPosition(value, yAxisMax);
            // Lines are drawn without anti-aliasing for crisp one-pixel rules; it is turned back
            // on for the label text, drawn 2 pixels above its line.
            linePaint.setAntiAlias(false);
            canvas.drawLine(0, y, getWidth(), y, linePaint);
            linePaint.setAntiAlias(true);
            canvas.drawText(String.valueOf(value), getPaddingLeft(), y - 2, linePaint);
        }
    }

    private void drawCurve(Canvas canvas, float yAxisMax) {
        Path path = buildPath(yAxisMax);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(0xff33b5e5);
        linePaint.setAntiAlias(true);
        linePaint.setShadowLayer(4.0f, 2.0f, 2.0f, 0x81000000);
        canvas.drawPath(path, linePaint);
        // Clears the shadow, because linePaint is shared and the grid and labels of the next frame
        // would otherwise be shadowed.
        linePaint.setShadowLayer(0, 0, 0, 0);
    }

    /**
     * Tries steps 1, 2, 5, 10, 20, 50, ... until max/step, rounded up, is between 3 and 8; a max
     * of 2 or less keeps step 1. For max 120: 1→120, 2→60, 5→24, 10→12, 20→6, so the step is 20.
     */
    private int niceStep(float max) {
        long scale = 1;
        long step;
        int count;
        int mantissaIndex = 0;

        // Steps run 1, 2, 5, 10, 20, 50, ...; the mantissa index wraps to 0 after 5 and the scale
        // grows tenfold.
        do {
            step = STEP_MANTISSAS[mantissaIndex] * scale;
            count = (int) Math.ceil(max / step);
            mantissaIndex++;
            if (mantissaIndex == STEP_MANTISSAS.length) {
                scale *= 10;
                mantissaIndex = 0;
            }
        } while ((count < 3 && step > 1) || count > 8);

        return (int)step;
    }

    /**
     * Returns the largest current position, which onDraw uses as the top of the y axis.
     */
    private float findMax(SpringMotion[] points) {
        if (points == null || points.length == 0) {
            return 0;
        }

        float max = points[0].getPosition();
        for (int i=1; i < points.length; i++) {
            if (points[i].getPosition() > max) {
                max =  points[i].getPosition();
            }
        }
        return max;
    }

    private float xPosition(float location) {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        return (location/(this.points.length-1)) * availableWidth + getPaddingLeft();
    }

    private float yPosition(float value, float yAxisMax) {
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the maximum equals yAxisMin the scale would divide by zero, so every value is
        // placed on the bottom edge.
        if (yAxisMax == yAxisMin) {
            return availableHeight + getPaddingTop();
        }
        // Higher values sit higher on screen, e.g. min 30, max 130, height 200: value 80 maps to
        // 200-0.5*200 = 100 below the top padding.
        return availableHeight - ((value - yAxisMin) / (yAxisMax - yAxisMin)) * availableHeight + getPaddingTop();
    }

    private int clampIndex(int index) {
        if (index > this.points.length - 1) {
            return this.points.length - 1;
        } else if(index < 0) {
            return 0;
        } else {
            return index;
        }
    }

    /**
     * Minimums below 90 give an axis from 30, anything else from 90.
     */
    private void setMinvalue(float theMin) {
        if (theMin < 90.0f) {
            yAxisMin = 30;
        } else {
            yAxisMin = 90;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(this.points == null || this.points.length == 0) {
            return;
        }
        float max = findMax(points);
        drawGridAndLabels(canvas, max);
        drawCurve(canvas, max);
    }

    public void setChartData(Float[] values) {
        long time = AnimationUtils.currentAnimationTimeMillis();

        // On the first call or when the number of values changes, points are created already at
        // their values, so that data is shown without animating.
        if(this.points == null || this.points.length != values.length) {
            this.points = new SpringMotion[values.length];
            // Starting at 1000 matters only when every value is 1000 or more, and the result is
            // still an axis from 90.
            float theMin = 1000;

            for (int i = 0; i < values.length; i++) {
                float value = values[i];
                this.points[i] = new SpringMotion(70f, .3f);
                this.points[i].setPosition(value, time);
                this.points[i].setTarget(values[i], time);

                theMin = Math.min(theMin, value);
            }

            setMinvalue(theMin);

            this.invalidate();
        } else {
            float theMin = 1000;
            for (int i = 0; i < values.length; i++) {
                float value = values[i];
                this.points[i].setTarget(value, time);
                theMin = Math.min(theMin, value);
            }
            setMinvalue(theMin);

            // Removing a pending runner first keeps just one animation loop running after repeated
            // updates.
            removeCallbacks(animationRunner);
            post(animationRunner);
        }
    }
}
