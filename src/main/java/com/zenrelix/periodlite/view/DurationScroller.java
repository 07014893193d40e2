/*
 * Scroller whose scrolls take one configured duration, 5000 ms unless setDuration changes it,
 * whatever duration callers pass or leave out.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        duration = 5000;
    }

    /**
     * Applies only to scrolls started after this call.
     */
    public void setDuration(int time) {
        duration = time;
    }

    // the requested duration is always replaced by the configured one
    @Override
    public void startScroll(int i, int i2, int i3, int i4, int i5) {
        super.startScroll(i, i2, i3, i4, duration);
    }

    @Override
    public void startScroll(int i, int i2, int i3, int i4) {
        // The four-argument form also gets the configured duration instead of Scroller's default.
        super.startScroll(i, i2, i3, i4, duration);
    }
}
