/*
 * A LinearLayout that keeps a checked flag, flips it on every click and exposes it as
 * state_checked in its drawable state, so state-list backgrounds can follow it.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean checked;
    private static final int[] CHECKED_STATE = new int[] {android.R.attr.state_checked};

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        checked = false;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra state slot so state_checked fits when merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Toggles before calling super, so click listeners already see the new checked value.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean bChecked) {
        // Refreshes the drawable state on every call, even when the value does not change.
        this.checked = bChecked;
        refreshDrawableState();
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
        refreshDrawableState();
    }

}
