package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Saves a shown image to the device's pictures and shares it through the system chooser.
 */
public class ImageShareUtil {

    /** Stores the bitmap in the picture gallery under the folder's name; false when it fails. */
    public static boolean saveImage(Context context, Bitmap bitmap, String folder) {
        return insert(context, bitmap, folder) != null;
    }

    public static void shareImage(Activity activity, Bitmap bitmap, String title, String subject, String text) {
        String uri = insert(activity, bitmap, title);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    private static String insert(Context context, Bitmap bitmap, String title) {
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
        } catch (Exception e) {
            return null;
        }
    }
}
