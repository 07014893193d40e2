/*
 * Plain holder for a camera button, preview image, send button, text input, a bitmap and a path,
 * with no behaviour.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ComposeState {

    ImageButton cameraButton;
    ImageView previewView;
    ImageButton sendButton;
    EditText messageInput;
    Bitmap image;
    String path;

}
