/*
 * Draws a cycle ring: a faint background disc, a track ring with a thin band cut out of its
 * middle, a period arc starting at the top, a fertile arc later in the cycle with a short
 * ovulation marker, and a numbered dot for the current day. The constructor turns CycleInfo day
 * counts into angles at 360 / cycleLength degrees per day, sizes everything in dp, builds the
 * paints and calls setProgress to place the dot. onBoundsChange must run before draw, because the
 * background and ring rectangles come from the bounds, while the dot uses a fixed centre and
 * radius. startAnimation drives all moving state (alphas, arc sweeps, dot angle and the period
 * arc's start) through listeners that write these fields and call invalidateSelf.
 */
package com.zenrelix.periodlite.view;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zenrelix.periodlite.R;

import period.ThemeManager;
import app.period.CycleInfo;

public class CycleProgressDrawable extends Drawable {

    Paint backgroundPaint;
    Paint periodPaint;
    Paint fertilePaint;
    Paint ovulationPaint;
    float centerX;
    float centerY;
    Paint trackPaint;
    Paint clearPaint;
    Paint dotPaint;
    Paint tickPaint;
    Paint labelPaint;
    RectF ringBounds = new RectF();
    RectF backgroundBounds = new RectF();
    RectF dotBounds;
    RectF tickBounds;
    PointF dotCenter;
    float strokeWidth = 18.0f;
    float ringInset = 24.0f;
    float tickGap = 16.0f;
    float markerSize = 32.0f;
    float dotRadius;
    float tickRadius = 4.0f;
    /**
     * -1 means no day is set, and draw skips the dot; setProgress replaces it with the day number.
     */
    int selectedIndex = -1;
    int segmentCount;
    /**
     * Until startAnimation runs, the track, dot and tick have alpha 0 and both arc sweeps stay 0,
     * so none of the coloured parts show.
     */
    int innerAlpha = 0;
    int outerAlpha = 0;
    String label;
    /**
     * Dot position in degrees clockwise from the top, as pointOnCircle takes it; the animators
     * carry it past 360 and the sin/cos mapping wraps it.
     */
    float animationAngle;
    /**
     * Start of the period arc in Canvas.drawArc degrees, where 0 is three o'clock and angles grow
     * clockwise; the 270 set in the constructor puts it at the top.
     */
    float startAngle = 15.0f;
    float fullSweep = 360.0f;
    float trackSweep = 360.0f;
    float periodSweep = 0.0f;
    float periodSpan = 15.0f;
    float fertileSweep = 0.0f;
    float fertileSpan = 30.0f;
    float gapAngle = 120.0f;
    float periodOffset = 0.0f;
    float tickSpacing = 0.0f;

    Rect textBounds = new Rect();
    float labelOffsetY = 0.0f;
    float insetBase = 32.0f;
    float radius = 116.0f;

    public CycleProgressDrawable(Context context, CycleInfo periodMasterData) {
        startAngle = 270.0f;
        // Day numbers start at 1, so the period's first day maps to angle 0 in setProgress.
        int currentDay = periodMasterData.daysSinceStart() + 1;
        int daysPerCycle = periodMasterData.cycleLength;
        int periodDays = periodMasterData.getPeriodDays() - 1;

        // fertile window length in days
        float fertileWindowLength = periodMasterData.fertileStartOffset + periodMasterData.fertileEndOffset;

        // arc sweeps in degrees, one day being 360 / cycle length
        float degreesPerDay = 360.0f / (float) daysPerCycle;
        // With a 28-day cycle and 5 period days, this is 4 × 12.86 ≈ 51.4 degrees.
        periodSpan = degreesPerDay * ((float) periodDays);
        fertileSpan = ((float) fertileWindowLength) * degreesPerDay;

        // start of the fertile window, measured from the period start
        gapAngle = (float) degreesPerDay * ((daysPerCycle - periodMasterData.getLutealLength()) - periodMasterData.fertileStartOffset);
        // Example: cycle 28, luteal 14 and fertileStartOffset 5 give gapAngle 9 × 12.86 ≈ 115.7
        // and this offset 5 × 12.86 ≈ 64.3; draw places the ovulation marker at their sum, 180
        // degrees, day 14 of the ring.
        periodOffset = degreesPerDay * periodMasterData.fertileStartOffset;

        tickSpacing = degreesPerDay / 4.0f;

        // A one-day period gives periodDays 0 and a zero span, so periodSweep would never rise
        // above 0 and draw would skip the arc; half a day's arc keeps it visible.
        if (periodSpan == 0.0) {
            periodSpan = degreesPerDay / 2.0f;
        }

        // dimensions in pixels
        Resources resources = context.getResources();
        // The dot's circle uses this fixed 132 dp centre and 108 dp radius, not the drawable's
        // bounds.
        centerX = centerY = dpToPx(resources, 132);
        radius = dpToPx(resources, 108);
        float circleWidth = dpToPx(resources, 6);
        insetBase = dpToPx(resources, 30);
        strokeWidth = dpToPx(resources, 10);
        // 48 dp in total; onBoundsChange insets the ring rectangle by this much on each side.
        ringInset = dpToPx(resources, 8) + dpToPx(resources, 8) + dpToPx(resources, 32);
        tickGap = dpToPx(resources, 8);
        markerSize = dpToPx(resources, 32);
        dotRadius = dpToPx(resources, 12);
        tickRadius = dpToPx(resources, 4);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(resources.getColor(R.color.blue_50));
        trackPaint.setAlpha(innerAlpha);
        trackPaint.setShadowLayer(28.0f, 0,0, ThemeManager.getCircleShadowColor(context));

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeWidth(circleWidth);
        // CLEAR erases the pixels under this 6 dp stroke, which runs along the middle of the 10 dp
        // track stroke and leaves a thin gap in it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#11ffffff"));

        periodPaint = new Paint();
        periodPaint.setAntiAlias(true);
        periodPaint.setStyle(Paint.Style.STROKE);
        periodPaint.setStrokeWidth(strokeWidth);
        periodPaint.setStrokeCap(Paint.Cap.ROUND);
        periodPaint.setColor(period.ThemeManager.getPeriodColor(context));

        ovulationPaint = new Paint();
        ovulationPaint.setAntiAlias(true);
        ovulationPaint.setStyle(Paint.Style.STROKE);
        ovulationPaint.setStrokeWidth(strokeWidth);
        ovulationPaint.setStrokeCap(Paint.Cap.ROUND);
        ovulationPaint.setColor(resources.getColor(R.color.amber_800));

        fertilePaint = new Paint();
        fertilePaint.setAntiAlias(true);
        fertilePaint.setStyle(Paint.Style.STROKE);
        fertilePaint.setStrokeWidth(strokeWidth);
        fertilePaint.setStrokeCap(Paint.Cap.ROUND);
        fertilePaint.setColor(resources.getColor(R.color.amber_500));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(resources.getColor(R.color.blue_50));
        dotPaint.setAlpha(outerAlpha);

        tickPaint = new Paint(dotPaint);
        tickPaint.setStrokeWidth(dpToPx(resources, 3));
        tickPaint.setAlpha(outerAlpha);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(resources.getColor(R.color.blue_50));
        labelPaint.setTextSize(dpToPx(resources, 14));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // In CLEAR mode the day number is cut out of the dot rather than painted on it.
        labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        setProgress(currentDay, daysPerCycle);
    }

    /**
     * Recomputes the dot and the tick circle below it for a new angle, using the same geometry as
     * setProgress; it runs on every frame of the dot animation.
     */
    private void layoutDots(float angle) {
        dotCenter = pointOnCircle(angle);
        dotBounds = new RectF(
                dotCenter.x - dotRadius, dotCenter.y - dotRadius,
                dotCenter.x + dotRadius, dotCenter.y + dotRadius
        );
        // Laid out straight below the dot, tickGap under its bottom edge; draw rotates it into
        // place.
        tickBounds = new RectF(
                dotCenter.x - tickRadius, dotBounds.bottom + tickGap - tickRadius,
                dotCenter.x + tickRadius, dotBounds.bottom + tickGap + tickRadius
        );
    }

    // angle in degrees, measured clockwise from the top of the circle
    private PointF pointOnCircle(float angle) {
        // Degrees to radians (π/180). Using sin for x and minus cos for y makes 0 the top and 90
        // the right side: angle 90 gives (centerX + radius, centerY).
        double rad = angle * 0.017453292519943295;
        return new PointF(
                (float) (centerX + radius * Math.sin(rad)),
                (float) (centerY - radius * Math.cos(rad))
        );
    }

    public static float dpToPx(Resources resources, int i) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this scales by the display density: 8 dp at
        // density 2 gives 16 px.
        return (float) TypedValue.applyDimension(1, (float) i, resources.getDisplayMetrics());
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // Layer order matters: the clear stroke must follow the track to cut into it, and the arcs
        // drawn after it are not erased.
        canvas.drawArc(backgroundBounds, 0.0f, 360.0f, false, backgroundPaint);
        canvas.drawArc(ringBounds, 0.0f, trackSweep, false, trackPaint);
        canvas.drawArc(ringBounds, 0.0f, fullSweep, false, clearPaint);
        if (periodSweep > 0.0f) {
            canvas.drawArc(ringBounds, startAngle, periodSweep, false, periodPaint);
        }
        if (fertileSweep > 0.0f) {
            canvas.drawArc(ringBounds, startAngle + gapAngle, fertileSweep, false, fertilePaint);
            // True only once the fertile arc has reached its full span, that is, when the ring
            // animation has finished.
            if (fertileSweep == fertileSpan) {
                // Degrees whose arc length on the ring equals the tick diameter: 360 ×
                // 2·tickRadius / (π × width). A 300 px ring with a 10 px tickRadius gives about
                // 7.6 degrees; subtracting half of it centres the marker on its day.
                float markerSpan = 720 * tickRadius / (ringBounds.width() * (float) Math.PI);
                canvas.drawArc(ringBounds, startAngle + gapAngle + periodOffset - (markerSpan / 2.0f), markerSpan, false, ovulationPaint);
            }
        }
        if (selectedIndex >= 0) {
            canvas.drawArc(dotBounds, 0.0f, 360.0f, false, dotPaint);
            // labelOffsetY moves the baseline down by half the text height, which centres the
            // digits vertically on the dot.
            canvas.drawText(label, dotCenter.x, dotCenter.y + labelOffsetY, labelPaint);
            canvas.save();
            // Rotating about the dot by the dot's own angle keeps the stem and tick, laid out
            // pointing down from the dot, aimed at the ring's centre wherever the dot is.
            canvas.rotate(animationAngle, dotCenter.x, dotCenter.y);
            canvas.drawLine(
                    dotCenter.x, dotBounds.bottom,
                    dotCenter.x, dotBounds.bottom + tickGap,
                    tickPaint
            );
            canvas.drawArc(tickBounds, 0.0f, 360.0f, false, dotPaint);
            // Undoes the rotation so that later drawing is not turned.
            canvas.restore();
        }
    }

    public void setProgress(int day, int totalDays) {
        selectedIndex = day;
        segmentCount = totalDays;
        label = String.valueOf(day);
        // A day past the cycle length pins the dot at a full turn, which is the top. Otherwise day
        // 1 is 0 degrees and day 15 of 28 is 14 × 360 / 28 = 180, the bottom.
        if (day > totalDays) {
            animationAngle = 360.0f;
        } else {
            animationAngle = (day - 1) * 360.0f / (float) totalDays;
        }
        labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Integer halving: a label 15 px tall gives 7.
        labelOffsetY = (textBounds.bottom - textBounds.top) / 2;
        dotCenter = pointOnCircle(animationAngle);
        dotBounds = new RectF(
                dotCenter.x - dotRadius, dotCenter.y - dotRadius,
                dotCenter.x + dotRadius, dotCenter.y + dotRadius
        );
        tickBounds = new RectF(
                dotCenter.x - tickRadius, dotBounds.bottom + tickGap - tickRadius,
                dotCenter.x + tickRadius, dotBounds.bottom + tickGap + tickRadius
        );
    }

    public void startAnimation() {
        // The four animators start together and are staggered by their start delays: track fade at
        // 0–800 ms, arcs and dot fade at 800–1600 ms, dot turn at 1000–3800 ms, arc rotation at
        // 2000–3800 ms.
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator alphaAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("alpha", new int[]{0, 255}),
                PropertyValuesHolder.ofFloat("baseAngle", new float[]{0.0f, 360.0f})
        );
        alphaAnimator.setDuration(800);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                innerAlpha = (int) valueAnimator.getAnimatedValue("alpha");
                trackPaint.setAlpha(innerAlpha);
                invalidateSelf();
            }
        });

        ValueAnimator ringAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("periodPart", new float[]{0.0f, periodSpan}),
                PropertyValuesHolder.ofFloat("fertilePart", new float[]{0.0f, fertileSpan}),
                PropertyValuesHolder.ofInt("outerAlpha", new int[]{0, 255})
        );
        ringAnimator.setDuration(800);
        ringAnimator.setStartDelay(800);
        ringAnimator.setInterpolator(new AccelerateInterpolator());
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The sweeps grow from 0 to the spans set in the constructor; draw shows the
                // ovulation marker once fertileSweep reaches fertileSpan.
                periodSweep = (float) valueAnimator.getAnimatedValue("periodPart");
                fertileSweep = (float) valueAnimator.getAnimatedValue("fertilePart");
                outerAlpha = (int) valueAnimator.getAnimatedValue("outerAlpha");
                dotPaint.setAlpha(outerAlpha);
                tickPaint.setAlpha(outerAlpha);
                invalidateSelf();
            }
        });

        ValueAnimator dotAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("animationAngle", new float[]{animationAngle, animationAngle + 360.0f}),
                PropertyValuesHolder.ofInt("alpha", new int[]{255, 130})
        );
        dotAnimator.setDuration(2800);
        dotAnimator.setStartDelay(1000);
        dotAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animationAngle = (float) valueAnimator.getAnimatedValue("animationAngle");
                // This must run on every frame, because draw reads the stored dotBounds and
                // tickBounds and does not derive them.
                layoutDots(animationAngle);
                invalidateSelf();
            }
        });

        ValueAnimator redAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("redAngle", new float[]{startAngle, startAngle + 360.0f})
        );
        redAnimator.setDuration(1800);
        redAnimator.setStartDelay(2000);
        redAnimator.setInterpolator(new DecelerateInterpolator());
        redAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startAngle = (float) valueAnimator.getAnimatedValue("redAngle");
                invalidateSelf();
            }
        });

        animatorSet.playTogether(alphaAnimator, ringAnimator, dotAnimator, redAnimator);
        animatorSet.start();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Both rectangles are inset equally on all sides, so square bounds keep them circular; the
        // ring's width also sets markerSpan in draw.
        backgroundBounds.set(((float) rect.left) + insetBase, ((float) rect.top) + insetBase, ((float) rect.right) - insetBase, ((float) rect.bottom) - insetBase);
        ringBounds.set(((float) rect.left) + ringInset, ((float) rect.top) + ringInset, ((float) rect.right) - ringInset, ((float) rect.bottom) - ringInset);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
