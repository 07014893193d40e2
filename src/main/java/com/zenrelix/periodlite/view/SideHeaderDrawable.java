/*
 * Fills its bounds with a diagonal gradient between two theme colours and rebuilds the gradient
 * whenever the bounds change.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import period.ThemeManager;

/**
 * Background of the drawer's header: the theme's primary colour running into its dark shade.
 */
public class SideHeaderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int colorStart;
    private final int colorEnd;

    public SideHeaderDrawable(Context context) {
        // The colours are read once here, so a theme change shows only on a newly built drawable.
        colorStart = ThemeManager.getPrimaryColor(context);
        colorEnd = ThemeManager.getPrimaryDarkColor(context);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The gradient runs from the top-left to the bottom-right of the new bounds, and CLAMP
        // keeps the end colours past those points.
        paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                colorStart, colorEnd, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter go to the shared paint, so they apply to the whole gradient.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
