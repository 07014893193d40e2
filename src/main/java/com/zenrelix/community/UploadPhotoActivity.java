/*
 * Loads an image from a content URI given in the intent extras, lets the user rotate it, and
 * uploads it with a PhotoUploader. onCreate reads the app id, key, secret and URI, then decodes a
 * downscaled bitmap into photo. The rotate button replaces photo with a turned copy, and send
 * packs photo and credentials into an UploadRequest. onUploadComplete, running on the main thread,
 * dismisses the progress dialog and either returns the server body as the activity result or shows
 * the error layout.
 */
package com.zenrelix.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;

import com.zenrelix.periodlite.R;

import app.period.ui.ErrorReporter;
import app.ui.ProgressDialogFragment;

public class UploadPhotoActivity extends FragmentActivity implements PhotoUploader.UploadListener
{
  ProgressDialogFragment progressDialog;

  int appId;
  String apiKey;
  String apiSecret;
  ImageView photoView;
  ImageButton sendButton;
  LinearLayout errorLayout;

  Bitmap photo;

  View.OnClickListener clickListener=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if(v.getId()==R.id.back_button)
      {
        finish();
      }
      else
      if(v.getId()==R.id.send_button)
      {
        // Stays disabled until onUploadComplete re-enables it, so repeated taps cannot start
        // overlapping uploads.
        sendButton.setEnabled(false);
        UploadRequest request=new UploadRequest();
        request.apiKey=apiKey;
        request.apiSecret=apiSecret;
        request.appId=appId;
        request.userId=AppConfig.getInstance().getUserId();
        request.photo=photo;
        PhotoUploader uploader=new PhotoUploader(UploadPhotoActivity.this, UploadPhotoActivity.this);
        uploader.upload(request);

        progressDialog = ProgressDialogFragment.newInstance(R.string.upload_progress_title, R.string.upload_progress_message, true);


        if (progressDialog != null) {
          try {
            // show throws IllegalStateException once the activity has saved its state; that is
            // ignored, and the upload continues without a dialog.
            progressDialog.show(getSupportFragmentManager(), "");
          }
          catch (IllegalStateException ise){
          }
        }
        else {
          Log.d("Progress is null","");
        }

      }
      else
      if(v.getId()==R.id.rotate_button) {
        if (photo != null) {
          // Each tap turns the image 90 degrees clockwise and replaces photo, so the rotated copy
          // is what gets uploaded.
          photo = rotateBitmap(photo, 90);
          photoView.setImageBitmap(photo);
        }
      }
    }
  };

  public static Bitmap rotateBitmap(Bitmap source, float angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  private void loadPhoto(Uri uri){
    try {
      InputStream in = getContentResolver().openInputStream(uri);
      // Two streams are opened because the bounds pass consumes the first, and the second is
      // needed for the real decode.
      InputStream in2 = getContentResolver().openInputStream(uri);
      try {
        photo = decodeSampledBitmap(in, in2);
      } finally {
        in.close();
        in2.close();
      }
    } catch (Exception e){
      // Any failure, including a null bitmap from the decoder, is reported, and photo keeps its
      // previous value.
      e.printStackTrace();
      ErrorReporter.report(e);
    }
  }


  private Bitmap decodeSampledBitmap(InputStream inputStream, InputStream inputStream2) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(inputStream, null, options);

    int resultingWidth = 800;


    final int maxSize = Math.max(options.outWidth,
            options.outHeight);

    // Integer division: a 4000x3000 image gives 4000/800 = 5, which BitmapFactory rounds down to
    // the power of two 4. An image at most 1599 px on its longest side gives 0 or 1 and decodes at
    // full size.
    options.inSampleSize = maxSize / resultingWidth;

    options.inJustDecodeBounds = false;

    Bitmap bitmap = BitmapFactory.decodeStream(inputStream2, null, options);

    final int resultingHeight = bitmap.getHeight();
    final int resultingWidth2 = bitmap.getWidth();

    return bitmap;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_photo);

    int mainColor=AppConfig.getInstance().getPrimaryColor();
    ImageButton backButton=findViewById(R.id.back_button);
    backButton.setOnClickListener(clickListener);
    backButton.setColorFilter(mainColor);
    sendButton=findViewById(R.id.send_button);
    sendButton.setOnClickListener(clickListener);
    sendButton.setColorFilter(mainColor);
    errorLayout=findViewById(R.id.error_layout);
    ImageButton rotateButton=findViewById(R.id.rotate_button);
    rotateButton.setOnClickListener(clickListener);
    rotateButton.setColorFilter(mainColor);
    FrameLayout headerLayout=findViewById(R.id.top_bar);
    headerLayout.setBackgroundColor(mainColor);

    LinearLayout mainLayout=findViewById(R.id.main_layout);
    mainLayout.setBackgroundColor(AppConfig.getInstance().getBackColor());

    photoView=findViewById(R.id.photo_view);


    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // Without extras the screen stays open with no photo and unset credentials.
    if (extras == null) {
      return;
    }
    appId=extras.getInt("appid");
    apiKey=extras.getString("apikey");
    apiSecret=extras.getString("apisecret");
    String data=extras.getString("imagedata");

    Uri fullPhotoUri = Uri.parse(data);
    loadPhoto(fullPhotoUri);
    photoView.setImageBitmap(photo);
  }

  @Override
  protected void onPause() {
    super.onPause(); // Always call the superclass method first

    // Both lifecycle hooks act only when AppConfig has a current user.
    if(AppConfig.getInstance().getCurrentUser()!=null){
      AppConfig.getInstance().getCurrentUser().markActive();
    }


  }

  @Override
  protected void onResume() {
    super.onResume(); // Always call the superclass method first

    if(AppConfig.getInstance().getCurrentUser()!=null){
      AppConfig.getInstance().getCurrentUser().showLockIfNeeded(this);
    }

  }

  @Override
  public void onUploadComplete(int erroCode, boolean result, HttpResponse response) {

    if (progressDialog != null) {
      progressDialog.dismissAllowingStateLoss();
    }

    sendButton.setEnabled(true);
    // Success is judged by the status code alone; the boolean result is not consulted.
    if(response.statusCode==HttpURLConnection.HTTP_OK){

      Intent intent = new Intent();
      intent.putExtra("url", response.body);
      // Result code 1 equals RESULT_FIRST_USER; the caller gets the server reply under the "url"
      // extra.
      setResult(1, intent);
      finish();
    }
    else {
      errorLayout.setVisibility(View.VISIBLE);
    }

  }
}
