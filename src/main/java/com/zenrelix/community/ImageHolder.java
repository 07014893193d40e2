/*
 * Pairs an image button with the bitmap it shows, with no behaviour of its own.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.widget.ImageButton;

public class ImageHolder {
    ImageButton button;
    Bitmap image;
}
