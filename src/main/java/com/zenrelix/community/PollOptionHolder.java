/*
 * Holds one poll option while it is edited: its input and image widgets and move buttons, plus the
 * text and optional bitmap that PollSender uploads.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class PollOptionHolder {
    EditText input;
    ImageView imageView;
    ImageButton upButton;
    ImageButton downButton;
    Bitmap image;
    String text;

}
