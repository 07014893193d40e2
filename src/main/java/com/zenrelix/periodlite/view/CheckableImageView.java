/*
 * An ImageView that keeps a checked flag and adds android's state_checked to its drawable state
 * while checked, so state-list drawables can show the checked look.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked = false;
    private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so state_checked fits when merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean state) {
        // The drawable state is refreshed only when the value actually changes.
        if (state != checked) {
            checked = state;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }
}
