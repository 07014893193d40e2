/*
 * Builds a list of notification sound choices in the background and caches it in ringtones, so a
 * restart delivers the list without reloading. The list starts with the default notification sound
 * and a "none" entry with a null Uri. The notification sounds from internal storage follow, sorted
 * by title key.
 */
package period;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrelix.periodlite.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneLoader extends loader.BaseLoader<List<RingtoneItem>> {

    Context context;

    List<RingtoneItem> ringtones;

    public RingtoneLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Dropping the cache makes the next onStartLoading run a fresh load.
        ringtones = null;
    }

    @Override
    protected void onStartLoading() {
        // If we currently have a result available, deliver it immediately.
        if (ringtones != null) {
            super.deliverResult(ringtones);
        }
        if (ringtones == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    public void deliverResult(List<RingtoneItem> data) {
        // The only place the cache is filled, so each delivered list is the one replayed on
        // restart.
        ringtones = data;
        super.deliverResult(ringtones);
    }

    @Override
    public List<RingtoneItem> loadInBackground() {
        // A local list, separate from the cached field of the same name.
        List<RingtoneItem> ringtones = new ArrayList<RingtoneItem>();

        RingtoneItem defaultSound = new RingtoneItem(context.getString(R.string.ringtone_default),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ringtones.add(defaultSound);

        RingtoneItem none = new RingtoneItem(context.getString(R.string.ringtone_none), null);
        ringtones.add(none);

        String[] columns = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_NOTIFICATION, null, MediaStore.Audio.Media.TITLE_KEY );


        if (cursor != null) {
            int count = cursor.getCount();
            cursor.moveToFirst();
            // Stepping count times from moveToFirst visits each row once; an empty cursor adds
            // nothing.
            for (int i = 0; i < count; i++) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                // getLong(0) reads _ID, the first requested column.
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getLong(0));
                RingtoneItem item = new RingtoneItem(title, contentUri);
                ringtones.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return ringtones;
    }
}
