/*
 * ScrollView whose children are not given focus through its descendant focus request; the override
 * reports the request as handled.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that does not pass focus on to its descendants.
 */
public class NonFocusingScrollView extends ScrollView {

	public NonFocusingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// Reporting true skips the default search for a focusable child.
		return true;
	}

}
