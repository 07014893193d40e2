package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenrelix.periodlite.R;

import app.period.DimensionUtils;

/**
 * Wraps a PopupWindow placed relative to an anchor view. setContentView must be called before
 * show, or show throws IllegalStateException.
 */
public class PopupMenuHelper {

    /** The popup that shows the content view */
    private final PopupWindow popupWindow;

    /** The view in which the Popup will be displayed */
    protected final View anchor;

    /** Window manager of the anchor's context */
    private final WindowManager windowManager;

    /** The view displayed in the popup */
    private View contentView;

    /** Drawable to use as the background */
    private Drawable background = null;

    /**
     * Constructor.
     *
     * @param anchor
     *            The anchor.
     */
    public PopupMenuHelper(final View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());
        // An outside touch dismisses the popup and consumes the event. ACTION_OUTSIDE arrives only
        // because applyContent sets outside-touchable.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager) anchor.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        init();
    }
    /**
     * Sets the customized view to be displayed.
     *
     * @param contentView
     *            To be displayed.
     */
    public void setContentView(final View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    /**
     * Initialize the popup window.
     */
    protected void init() {
    }

    /**
     * Apply the background drawable and the content to the popup window.
     */
    private void applyContent() {

        if (contentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        onPreShow();
        if (background == null) {
            // With no background set, an empty BitmapDrawable is used, so the popup always has a
            // background drawable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    /**
     * Showing action.
     *
     * @param popupWidth
     *            Horizontal offset added to the popup position.
     * @param popupHeight
     *            Vertical offset added to the popup position.
     */
    public void show(final int popupWidth, final int popupHeight) {
        applyContent();
        popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        final Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int layoutWidth = contentView.getMeasuredWidth();
        final int layoutHeight = contentView.getMeasuredHeight();

        // Right edge aligns to the anchor's right edge and the popup sits above the anchor, both
        // shifted 16 dp. Example: anchor right 1000 px, width 300, offsets 0, 16 dp = 48 px gives
        // x = 652.
        int xPos = anchorRect.right - layoutWidth + popupWidth - (int) DimensionUtils.dpToPx(anchor.getContext().getResources(),16);
        int yPos = anchorRect.top - layoutHeight + popupHeight + (int) DimensionUtils.dpToPx(anchor.getContext().getResources(),16);

        // If the popup is taller than the space above the anchor, it opens below it, without the
        // 16 dp shift, and grows from the top instead.
        if (layoutHeight > anchorRect.top) {
            yPos = anchorRect.bottom + popupHeight;
            popupWindow.setAnimationStyle(R.style.Animations_GrowFromTop);
        }
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, xPos, yPos);
    }

    /**
     * Popup Dismiss.
     */
    public void dismiss2() {
        popupWindow.dismiss();
    }

    /**
     * Called before the popup is shown.
     */
    protected void onPreShow() {
    }
}
