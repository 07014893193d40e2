package app.period.ui;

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
 * Shows a PopupWindow next to a fixed anchor view. setContentView must be called before showAt, or
 * prepareWindow throws.
 */
public class AnchorPopup {
    /**
     * The PopupWindow that is hosted by this Popup
     */
    private final PopupWindow popup;

    /**
     * A default Drawable to be used with the PopupWindow.
     */
    private Drawable background = null;

    /**
     * The View the popup is anchored to. This view never changes.
     */
    protected final View anchor;

    /**
     * The WindowManager for the Popup
     */
    private final WindowManager windowManager;

    /**
     * The contents of the popup
     */
    private View contentView;


    public AnchorPopup(View anchor) {
        this.anchor = anchor;
        this.popup = new PopupWindow(anchor.getContext());

        // when a touch event happens outside of the window
        // make the window go away
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because prepareWindow makes the popup outside-touchable.
                // Consuming it dismisses the popup.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    AnchorPopup.this.popup.dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Runs from the constructor, before any subclass field initializers, so onInit must not
        // depend on them.
        onInit();
    }

    private void prepareWindow() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onPrepare();

        // A non-null background is always set, so the popup can still be dismissed by outside
        // touches.
        if (background == null) {
            popup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popup.setBackgroundDrawable(background);
        }

        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(contentView);
    }

    public void dismiss2() {
        popup.dismiss();
    }
    /**
     * Called at the end of the constructor so subclasses can initialize.
     */
    protected void onInit() {
    }

    /**
     * Called before the {@link #popup} is set up and shown.
     */
    protected void onPrepare() {
    }

    // Accessible methods
    /**
     * Sets the contentView of the popup window. Must be called before {@link #showAt}.
     * @param view your view
     */
    public void setContentView(View view) {
        this.contentView = view;
        popup.setContentView(view);
    }

    public void showAt(int pixelOffsetX, int pixelOffsetY) {

        prepareWindow();
        this.popup.setAnimationStyle(R.style.Animations_GrowFromBottom);

        // calculate all of the required coordinates
        // to display the window
        int[] location = new int[2];
        this.anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootWidth = contentView.getMeasuredWidth();
        int rootHeight = contentView.getMeasuredHeight();
        // Right-aligns the popup with the anchor, shifted left by 16dp. For example, with anchor
        // right 1000, width 400, no offset and 16dp = 48px, xPos is 552. Vertically it sits above
        // the anchor, overlapping it by 16dp.
        int xPos = (anchorRect.right - rootWidth) + pixelOffsetX - (int) DimensionUtils.dpToPx(anchor.getContext().getResources(), 16);
        int yPos = anchorRect.top - rootHeight + pixelOffsetY + (int) DimensionUtils.dpToPx(anchor.getContext().getResources(), 16);

        // not enough room above the anchor: show it below
        if (rootHeight > anchorRect.top) {
            yPos = anchorRect.bottom + pixelOffsetY;
            this.popup.setAnimationStyle(R.style.Animations_GrowFromTop);
        }
        // xPos and yPos are screen coordinates from getLocationOnScreen.
        this.popup.showAtLocation(this.anchor, Gravity.TOP | Gravity.START, xPos, yPos);
    }
}
