/*
 * Plain holder pairing a bitmap with its size, label and URL.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;

public class PhotoData {
    Bitmap bitmap;
    int width;
    int height;
    String label;
    String url;
}
