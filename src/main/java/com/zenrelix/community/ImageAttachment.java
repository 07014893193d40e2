/*
 * Pairs an attached bitmap with the image button tied to it.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.widget.ImageButton;

public class ImageAttachment {
    Bitmap image;
    ImageButton button;
}
