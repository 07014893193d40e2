// Stand-in for the image cropper library com.theartofdev.edmodo:android-image-cropper: not served
// by Maven Central.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame around all of it. Dragging moves the frame's edge nearest the
 * touch; getCroppedImage returns the part of the bitmap inside the frame.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    /** The frame in bitmap pixels. */
    private final RectF crop = new RectF();
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap and resets the frame to the whole of it. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        super.setImageBitmap(bitmap);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(crop.left), top = Math.round(crop.top);
        int width = Math.max(1, Math.round(crop.right) - left);
        int height = Math.max(1, Math.round(crop.bottom) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF frame = new RectF();
            getImageMatrix().mapRect(frame, crop);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }

    /**
     * Each touch moves only the single edge nearest to it, and there is no moving of the whole
     * frame. The real cropper also drags corners, and moves the whole window when it is dragged
     * from inside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(p);
        float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        float[] distances = {Math.abs(x - crop.left), Math.abs(y - crop.top),
                Math.abs(x - crop.right), Math.abs(y - crop.bottom)};
        int nearest = 0;
        for (int i = 1; i < 4; i++) {
            if (distances[i] < distances[nearest]) {
                nearest = i;
            }
        }
        switch (nearest) {
            case 0: crop.left = Math.min(x, crop.right - 1); break;
            case 1: crop.top = Math.min(y, crop.bottom - 1); break;
            case 2: crop.right = Math.max(x, crop.left + 1); break;
            default: crop.bottom = Math.max(y, crop.top + 1); break;
        }
        invalidate();
        return true;
    }
}
