package com.zenrelix.periodlite.view;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Gives an icon-only button its label as a tooltip and as its content description.
 */
public class TooltipHelper {

    public static void setTooltip(View view, int textRes) {
        CharSequence text = view.getContext().getText(textRes);
        view.setContentDescription(text);
        TooltipCompat.setTooltipText(view, text);
    }
}
