/*
 * Pairs a link's text with the image button tied to it.
 */
package com.zenrelix.community;

import android.widget.ImageButton;

public class LinkItem {
    String text;
    ImageButton button;
}
