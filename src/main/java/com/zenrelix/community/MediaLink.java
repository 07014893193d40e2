/*
 * Pairs a link string with the image button that shows its thumbnail.
 */
package com.zenrelix.community;

import android.widget.ImageButton;

public class MediaLink {
    String link;
    ImageButton thumbnail;
}
