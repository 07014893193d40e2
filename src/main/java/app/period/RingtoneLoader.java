/*
 * Builds the list of notification sounds off the main thread and keeps it cached across loader
 * restarts. loadInBackground produces the list, and the overridden deliverResult stores it through
 * setRingtones. onStartLoading hands back the cached list or starts a load. onReset drops the
 * cache, so the next start loads again.
 */
package app.period;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrelix.periodlite.R;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.AsyncTaskLoader;

public class RingtoneLoader extends AsyncTaskLoader
    {
        /**
         * Cached result; null until a load finishes, and null again after a reset.
         */
        private List ringtones;
        Context context;

        public RingtoneLoader(Context context)
        {
            super(context);
            this.context = context;
        }

        /**
         * Every result, including one from a background load, is routed through setRingtones, so
         * it is cached before delivery.
         */
        @SuppressWarnings("unchecked")
		@Override
        public void deliverResult(Object data)
        {
            // Deliver the result.
            setRingtones((List<RingtoneItem>) data);
        }

        // Called when the loader first starts loading data
        @Override
        protected void onStartLoading()
        {
            if (ringtones != null)
            {
                // Deliver any previously loaded data immediately.
                super.deliverResult(ringtones);
            }

            if (ringtones == null)
            {
                // Force a new load.
                forceLoad();
            }
        }

        // Called when the loader stops loading
        @Override
        protected void onStopLoading()
        {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        // Called when the loader resets
        @Override
        protected void onReset()
        {
            // Ensure the loader has been stopped.
            super.onReset();
            onStopLoading();
            // Release all previously saved data.
            ringtones = null;
        }

        /**
         * Stores the list and delivers it; passing null also clears the cache.
         */
        public void setRingtones(List _ringtones)
        {
            ringtones = _ringtones;
            // Finally, deliver the results.
            super.deliverResult(ringtones);
        }

        /**
         * Returns two fixed entries first, the default notification sound and a none entry with a
         * null Uri, followed by the internal notification sounds sorted by title key.
         */
        @Override
        public List loadInBackground()
        {
            List ringtones = new ArrayList();
            RingtoneItem item = new RingtoneItem(context.getString(R.string.ringtone_default), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ringtones.add(item);
            item = new RingtoneItem(context.getString(R.string.ringtone_none), null);
            ringtones.add(item);

            String[] proj = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE
            };
            // A bare column name as the selection keeps the rows whose IS_NOTIFICATION value is
            // nonzero.
            String selection =  MediaStore.Audio.Media.IS_NOTIFICATION;

            Cursor cursorAudio = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, selection , null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursorAudio != null)
            {
                int count = cursorAudio.getCount();
                // With no matching rows the count is 0 and the loop adds nothing.
                cursorAudio.moveToFirst();
                for (int i = 0; i < count; i++)
                {
                    String title = cursorAudio.getString(cursorAudio.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    // Column 0 holds _ID because _ID is first in the projection.
                    long id = cursorAudio.getLong(0);
                    Uri ringtone = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
                    item = new RingtoneItem(title, ringtone);
                    ringtones.add(item);
                    cursorAudio.moveToNext();
                }

                cursorAudio.close();
            }
            return ringtones;
        }
}
