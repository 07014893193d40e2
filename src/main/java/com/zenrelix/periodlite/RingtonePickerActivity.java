/*
 * Lets the user pick a notification ringtone from a list loaded by RingtoneLoader under loader id
 * 105. Tapping a row records its title and URI and plays a preview through one reused MediaPlayer,
 * which is released in onStop. When the list arrives, the row matching the previously chosen URI
 * is checked and scrolled to, which also restores its title. OK returns the title and URI as
 * extras; cancel, Back or an incomplete selection return RESULT_CANCELED.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import app.period.PinLockManager;
import app.period.RingtoneAdapter;
import app.period.RingtoneItem;
import app.period.RingtoneLoader;
import period.ThemeManager;
import backup.ActivityTracker;

public class RingtonePickerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List> {

    @BindView(R.id.ringtone_list)
    ListView listView;

    RingtoneAdapter ringtoneAdapter;
    /**
     * Cleared in onLoaderReset; results are otherwise only passed straight to the adapter.
     */
    List loadedRingtones;
    MediaPlayer player;
    /**
     * Set only by tapping a row or by matching the loaded list, so it stays null until the load
     * finishes.
     */
    String selectedTitle;
    String selectedUri;

    @OnClick(R.id.ok_button)
    public void okClick(View view) {
        // Both values are needed, e.g. after a rotation the URI is restored but the title only
        // returns once the list reloads.
        if(selectedTitle != null && selectedUri != null) {
            Intent i = new Intent();
            i.putExtra("RingtonePickedTitle", selectedTitle);
            i.putExtra("RingtonePickedURI", selectedUri);
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @OnClick(R.id.cancel_button)
    public void cancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyHomeTheme(this);
        // Set up front so leaving by Back without pressing OK still reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.ringtone_picker);
        if(savedInstanceState == null) {
            // The existing URI from the caller seeds the selection on first start; after
            // recreation the saved URI wins.
            selectedUri = getIntent().getStringExtra("RingtoneExistingURI");
        } else {
            selectedUri = savedInstanceState.getString("SelectedURI");
        }

        ButterKnife.bind(this);

        ringtoneAdapter = new RingtoneAdapter(this);
        listView.setAdapter(ringtoneAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RingtoneItem selectedRingtone = (RingtoneItem) ringtoneAdapter.getItem(position);
                Uri uri = null;
                if(selectedRingtone != null) {
                    selectedTitle = selectedRingtone.getTitle();
                    uri = selectedRingtone.getUri();
                    if(uri != null) {
                        selectedUri = uri.toString();
                    } else {
                        // Marker stored for a row without a URI; onLoadFinished uses the same
                        // marker to check that row again.
                        selectedUri = "NoRingtoneURI";
                    }
                }

                // Rows without a URI still change the selection but play nothing.
                if(uri != null) {
                    if(player != null) {
                        try {
                            // An existing player must be reset before a new data source can be
                            // set; prepare() is synchronous here.
                            player.reset();
                            player.setDataSource(getApplicationContext(), uri);
                            player.prepare();
                            player.start();
                        } catch (Exception ex) {
                            Log.e("RingtonePickerActivity", "onItemClick", ex);
                        }
                    } else {
                        try {
                            // MediaPlayer.create returns an already prepared player, or null on
                            // failure, which the next check handles.
                            player = MediaPlayer.create(getApplicationContext(), uri);
                        } catch (Exception ex) {
                            Log.e("RingtonePickerActivity", "onItemClick", ex);
                        }

                        if (player != null) {
                            try {player.start();} catch (SecurityException sx) {
                                Log.e("RingtonePickerActivity", "onItemClick", sx);
                            }
                        } else {
                            Log.e("RingtonePickerActivity", "MediaPlayer creation failed.");
                        }
                    }
                }
            }
        });

        getSupportLoaderManager().initLoader(105, null, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(player != null) {
            // Releases the player whenever the screen stops; the next tap then creates a new one.
            player.release();
            player = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<List> loader) {
        loadedRingtones = null;
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List ringtones) {
        if(ringtones != null) {
            ringtoneAdapter.addAll(ringtones);

            for(Object obj: ringtones) {
                RingtoneItem item = (RingtoneItem) obj;
                // A row matches if its URI string equals the saved one, or if it has no URI and
                // the saved value is the NoRingtoneURI marker; only the first match is used.
                if(item != null && selectedUri != null && ((item.getUri() != null && item.getUri().toString().equals(selectedUri)) || (item.getUri() == null && selectedUri.equals("NoRingtoneURI")))) {
                    selectedTitle = item.getTitle();
                    int position = ringtoneAdapter.getPosition(item);
                    listView.setItemChecked(position, true);
                    listView.setSelection(position);
                    break;
                }
            }
        }
    }

    @Override
    public Loader<List> onCreateLoader(int id, Bundle bundle) {
        return new RingtoneLoader(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the URI is saved; the title is recovered from the list after the reload.
        outState.putString("SelectedURI", selectedUri);
        super.onSaveInstanceState(outState);
    }
}
