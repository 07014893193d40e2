// Stand-in for the image zoom library (a photo-view attacher, not served by Maven Central): pinch
// to zoom and drag to move an ImageView's picture; update() fits the picture again after a new
// image is set.
package zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomAttacher {
    private final ImageView view;
    private final Matrix matrix = new Matrix();

    public ZoomAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        final ScaleGestureDetector scale = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // Scale compounds with no limit here, unlike the photo-view attacher,
                        // which keeps the zoom between its minimum and maximum scale and keeps a
                        // dragged picture within the view's edges.
                        matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        view.setImageMatrix(matrix);
                        return true;
                    }
                });
        final GestureDetector drag = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                view.setImageMatrix(matrix);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            scale.onTouchEvent(event);
            drag.onTouchEvent(event);
            return true;
        });
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> update());
    }

    /** Fits the current picture into the view, centred. */
    public void update() {
        Drawable d = view.getDrawable();
        int w = view.getWidth(), h = view.getHeight();
        matrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            matrix.postScale(s, s);
            matrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
        }
        view.setImageMatrix(matrix);
    }
}
