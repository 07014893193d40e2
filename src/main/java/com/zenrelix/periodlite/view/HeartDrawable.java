/*
 * Paints a header background: the whole bounds in the primary colour, the top half in a vertical
 * gradient from the dark primary colour down to the primary colour, and a heart vector tinted with
 * the primary colour on top. onBoundsChange rebuilds the half band, the shaders and the icon
 * placement from the new bounds, so draw only replays stored state. The alignment flags are read
 * only in onBoundsChange, so they must be set before the bounds are assigned to take effect.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zenrelix.periodlite.R;

import period.ThemeManager;

public class HeartDrawable extends Drawable {

    RectF bounds = new RectF();
    RectF halfBounds = new RectF();
    Drawable icon;
    int colorStart;
    int colorEnd;
    int colorAccent;
    Resources resources;
    Path topPath;
    Path bottomPath;
    boolean leftAligned = false;
    boolean rightAligned = false;
    Paint topPaint;
    Paint gradientPaint;
    Paint bottomPaint;
    Paint accentPaint;

    public HeartDrawable(Context context) {
        resources = context.getResources();
        colorStart = period.ThemeManager.getPrimaryColor(context);
        colorEnd = period.ThemeManager.getPrimaryDarkColor(context);
        colorAccent = ThemeManager.getCircleShadowColor(context);

        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        topPaint.setDither(true);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setColor(colorStart);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setColor(colorEnd);

        // Copied before any shader is set; onBoundsChange then gives it its own vertical gradient.
        bottomPaint = new Paint(gradientPaint);

        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setDither(true);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(colorAccent);

        icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_heart24_header, null);
        // SRC_IN keeps the vector's shape and replaces every opaque pixel with colorStart.
        icon.setColorFilter(colorStart, PorterDuff.Mode.SRC_IN);
    }

    public static float dpToPx(Resources resources, int i) {
        return (float) TypedValue.applyDimension(1, (float) i, resources.getDisplayMetrics());
    }

    /**
     * Takes effect at the next onBoundsChange, not immediately.
     */
    public void setLeftAligned(boolean z) {
        leftAligned = z;
    }

    public void setRightAligned(boolean z) {
        rightAligned = z;
    }

    @Override
    public void draw(Canvas canvas) {
        // Full fill first, then the gradient band over the top half, then the heart over both.
        canvas.drawRect(bounds, topPaint);
        canvas.drawRect(halfBounds, bottomPaint);
        icon.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        bounds.set(rect);
        // The band covers the top half of the bounds; with top 20 and bottom 220 it ends at 120.
        halfBounds.set(bounds.left, bounds.top, bounds.right, bounds.top + bounds.height() / 2.0f);
        topPath = new Path();
        topPath.moveTo(bounds.left, bounds.top);
        topPath.lineTo(bounds.right, bounds.top);
        topPath.lineTo(bounds.right, bounds.top + dpToPx(resources, 5));
        topPath.quadTo(bounds.left, bounds.top, bounds.left, dpToPx(resources, 100));
        topPath.close();
        bottomPath = new Path();
        bottomPath.moveTo(bounds.left, bounds.top + dpToPx(resources, 15));
        bottomPath.lineTo(bounds.right, bounds.top);
        bottomPath.lineTo(bounds.right, bounds.top + dpToPx(resources, 15));
        bottomPath.quadTo(bounds.left, bounds.top, bounds.left, dpToPx(resources, 220));
        bottomPath.close();
        // Shaders use absolute coordinates and depend on the bounds, so they are rebuilt on every
        // bounds change.
        gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, bounds.width(), 0.0f, colorStart, colorEnd, Shader.TileMode.MIRROR));
        accentPaint.setShader(new LinearGradient(0.0f, 0.0f, bounds.width(), 0.0f, colorStart, colorAccent, Shader.TileMode.MIRROR));
        // Runs from colorEnd at the top edge to colorStart at mid-height, which matches the plain
        // fill below the band.
        bottomPaint.setShader(new LinearGradient(0.0f, halfBounds.top, 0.0f, halfBounds.bottom, colorEnd, colorStart, Shader.TileMode.MIRROR));
        // Four placements come from the two flags. bounds.right and bounds.bottom act as sizes
        // here; they equal the width and height only when the bounds start at 0,0. For bounds
        // 0,0,300,300: no flag fills everything, right only gives 150,30,300,270, left only gives
        // 10,0,140,300, and both give 160,0,290,300.
        if (!leftAligned) {
            if (!rightAligned) {
                icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            } else {
                icon.setBounds((int) (bounds.left + (bounds.right / 2.0f)), (int) (bounds.top + ((3.0f * bounds.bottom) / 30.0f)), (int) bounds.right, (int) bounds.bottom * 27 / 30);
            }
        } else if (!rightAligned) {
            // The (int) cast binds before *, so the right edge is integer arithmetic: 300 × 14 /
            // 30 = 140.
            icon.setBounds((int) (bounds.left + (bounds.right / 30.0f)), (int) bounds.top, (int) bounds.right * 14 / 30, (int) bounds.bottom);
        } else {
            icon.setBounds((int) (bounds.left + ((16.0f * bounds.right) / 30.0f)), (int) bounds.top, (int) bounds.right * 29 / 30, (int) bounds.bottom);
        }
    }
}
