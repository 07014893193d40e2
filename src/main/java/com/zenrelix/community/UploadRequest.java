/*
 * Plain holder of credentials, ids and bitmap for one upload.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;

public class UploadRequest {
    int appId;
    String apiKey;
    String apiSecret;
    int userId;
    Bitmap photo;
}
