/*
 * Crop-and-rotate screen for a single image: onCreate reads a URI string from the imagedata extra,
 * decodes a downsampled copy and shows it in a CropImageView. Each tap on rotate turns the working
 * bitmap by 90 degrees; confirm stores the crop in the static croppedResult and finishes with
 * result -1, while cancel, a failed load or an undecodable image finish with 0. No extra is put
 * into the result, so croppedResult is the only way the crop leaves this screen, and onCreate
 * clears it before loading so a crop from an earlier run is not left behind.
 */
package com.zenrelix.community;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import app.feed.AppPrefs;
import app.news.LayoutIds;
import app.news.ResourceIds;

import java.io.InputStream;

public class EditPhotoActivity extends FragmentActivity {

    /**
     * Static, so it outlives this activity and can be read by other classes; it is null from
     * onCreate until confirm is tapped.
     */
    public static Bitmap croppedResult;

    CropImageView cropView;

    ImageButton confirmButton;

    String apiKey;

    String apiSecret;

    int appId;

    /**
     * The current uncropped bitmap; each rotation replaces it, so taps add up and four taps return
     * to the original orientation.
     */
    Bitmap sourceBitmap;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.cancelButton) {
                setResult(0);
                finish();
            } else if (view.getId() == ResourceIds.confirmButton) {
                // The crop is taken from whatever rotation is currently shown.
                croppedResult = cropView.getCroppedImage();
                setResult(-1);
                finish();
            } else if (view.getId() == ResourceIds.rotateButton) {
                if (sourceBitmap != null) {
                    sourceBitmap = rotateBitmap(sourceBitmap, 90);
                    cropView.setImageBitmap(sourceBitmap);
                }
            }
        }
    };

    /**
     * Returns a new bitmap with filtering enabled; at 90 degrees the width and height swap, so
     * 800x600 becomes 600x800.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree){
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);

        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(),bitmap.getHeight(),
                matrix, true);
        return rotatedBitmap;
    }

    /**
     * Opens the URI twice because decodeSampledBitmap consumes the first stream for the bounds; a
     * null bitmap or any exception ends the screen with result 0.
     */
    private void loadSourceImage(Uri imageUri) {
        try {

            InputStream input1 = getContentResolver().openInputStream(imageUri);
            InputStream input2 = getContentResolver().openInputStream(imageUri);
            sourceBitmap = decodeSampledBitmap(input1, input2);
            input1.close();
            input2.close();
            if (sourceBitmap == null) {
                setResult(0);
                finish();
                return;
            }
            cropView.setImageBitmap(sourceBitmap);

        } catch (Exception e) {
            Exception ex = e;
            ex.printStackTrace();
            setResult(0);
            finish();
        }
    }

    // The first stream is only read for the bounds, the second one is decoded.
    private Bitmap decodeSampledBitmap(InputStream input1, InputStream input2) {
        // The sample size is the longest side divided by 800, rounded down: a side of 1700 gives 2
        // and decodes at 850, and ratios below 2 decode at full size.
        final int MAX_DIM = 800;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input1, null, options);

        int width = options.outWidth;
        int height = options.outHeight;

        int sampleSize = Math.max(width, height) / MAX_DIM;

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(input2, null, options);

        return bitmap;
    }

    /**
     * Wires and tints the three buttons first, so they work even when the intent carries no
     * extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityEditPhoto);

        int textColor = AppPrefs.getInstance().getTextColor();

        ImageButton btn = findViewById(ResourceIds.cancelButton);
        btn.setOnClickListener(buttonClickListener);
        btn.setColorFilter(textColor);

        confirmButton = findViewById(ResourceIds.confirmButton);
        confirmButton.setOnClickListener(buttonClickListener);
        confirmButton.setColorFilter(textColor);

        btn = findViewById(ResourceIds.rotateButton);
        btn.setOnClickListener(buttonClickListener);
        btn.setColorFilter(textColor);

        FrameLayout buttonBar = findViewById(ResourceIds.buttonBar);
        buttonBar.setBackgroundColor(textColor);

        LinearLayout navBar = findViewById(ResourceIds.navBar);
        navBar.setBackgroundColor(AppPrefs.getInstance().getPrimaryColor());

        cropView = findViewById(ResourceIds.cropImageView);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen stays open with an empty crop view, and croppedResult keeps
        // its previous value.
        if (extras == null) {
            return;
        }

        appId = extras.getInt("appid");
        apiKey = extras.getString("apikey");
        apiSecret = extras.getString("apisecret");
        Uri imageUri = Uri.parse(extras.getString("imagedata"));

        // Cleared before loading, so a failed load leaves null for whoever reads it.
        croppedResult = null;
        loadSourceImage(imageUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }

}
