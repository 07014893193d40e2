// Stand-in for the Android wheel picker library (kankan.wheel): not served by Maven Central.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A vertical picker: shows the adapter's current item between its neighbours, on a band in the
 * tint colour. Dragging up or down moves one item per row height; cyclic wheels wrap around.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final Paint bandPaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        setTintColor(Color.LTGRAY);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    /** The band behind the current item is drawn in this colour, a quarter opaque. */
    public void setTintColor(int color) {
        bandPaint.setColor(color);
        bandPaint.setAlpha(64);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (wrapped on a cyclic wheel, else ignored when out of range); no animation. */
    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - visibleItems / 2 + row;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View view = index >= 0 && index < count ? adapter.getItem(index, this) : new View(getContext());
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = getHeight() / visibleItems;
        int top = rowHeight * (visibleItems / 2);
        canvas.drawRect(0, top, getWidth(), top + rowHeight, bandPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The wheel moves only in whole rows, with no fling and no pixel offset in between. The real
     * wheel scrolls smoothly by pixels, keeps turning after a fling and then settles on the
     * nearest item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rowHeight = Math.max(1, getHeight() / visibleItems);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) >= rowHeight) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    int steps = (int) (dy / rowHeight);
                    lastY += steps * rowHeight;
                    setCurrentItem(currentItem - steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
