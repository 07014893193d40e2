package com.zenrelix.periodlite.wizard.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The linear layout that holds a wizard page's views, with its own layout params.
 */
public class ParallaxLinearLayout extends LinearLayout {

    public ParallaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }
    }
}
