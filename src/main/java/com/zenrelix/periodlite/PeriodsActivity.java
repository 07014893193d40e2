/*
 * Lists the user's recorded periods and lets them add, edit or delete entries, reloading the list
 * through a loader with id 104 after each change. Taps on the add button or a row open
 * SettingsDialogActivity for a result, and a successful result marks the screen dirty and restarts
 * the loader. Deletions go through a confirm dialog, a progress dialog and a retained
 * PeriodDataTaskFragment, whose onDayChanged callback dismisses the progress dialog and reloads or
 * closes. The dirty flag survives recreation through the saved state, and finish() turns it into
 * this activity's own result so the caller knows whether to refresh.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenrelix.periodlite.utils.PeriodRecord;

import app.period.CycleInfo;
import app.period.PeriodStatisticLoader;
import app.period.PinLockManager;
import app.period.StatisticsResult;
import period.ThemeManager;
import app.ui.CardCallback;
import app.ui.DayChangeListener;
import app.period.ui.ConfirmDialogFragment;
import app.ui.PeriodDataTaskFragment;
import app.ui.PeriodRecordAdapter;
import app.ui.ProgressDialogFragment;
import backup.ActivityTracker;

import java.util.ArrayList;

public class PeriodsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<StatisticsResult>, CardCallback, DayChangeListener {

    private final String LOG_TAG = "PeriodsActivity";
    private PeriodRecordAdapter adapter;
    /**
     * Set once anything may have changed (an edit returned OK or a delete started); finish()
     * reports RESULT_OK only when this is true.
     */
    private boolean dirty = false;
    private ListView listView;

    View.OnClickListener addButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PeriodsActivity.this, SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "PeriodStartedFragment");
            intent.putExtra("previous_period_key", true);
            // Request code 10001 is shared with the row editor; onActivityResult ignores the code
            // and reacts only to RESULT_OK.
            startActivityForResult(intent, 10001);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PeriodsActivity.this, SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "CycleDataFragment");
            PeriodRecord selectedRecord = null;
            // Every row except the last edits an existing record, so with 5 rows positions 0 to 3
            // pass their record and position 4 opens the editor with no record. If the adapter is
            // null the editor also opens without a record.
            if(adapter != null && position < adapter.getCount() - 1) {
                // Editing existing entry
                if (adapter != null) {
                    selectedRecord = (PeriodRecord) adapter.getItem(position);
                }
                if (selectedRecord == null) {
                    return;
                }
                intent.putExtra("period_record_key", selectedRecord);
            }
            startActivityForResult(intent, 10001);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult: " + requestCode + "," + resultCode + "," + data);
        // Returning from the editor counts as activity for the PIN lock, so coming back from our
        // own dialog does not trigger the lock screen.
        PinLockManager.getInstance().markActive();
        if (resultCode == RESULT_OK) {
            dirty = true;
            // restartLoader is needed because initLoader would just hand back the already loaded,
            // now stale, result.
            startLoader(null);
        }

    }

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The clicked view's tag must be an Integer; a missing or wrong tag throws inside
                // the try and is only logged, so no dialog appears.
                ConfirmDialogFragment diag = ConfirmDialogFragment.newInstance(R.string.delete_cycle, R.string.delete_cycle_question, 0, (Integer) v.getTag());
                diag.show(getSupportFragmentManager(), "todo!");
            } catch (Exception ex) {
                Log.e(LOG_TAG, "deletePeriodClicked", ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the flag so a change made before a rotation is still reported when the
            // screen is closed.
            dirty = savedInstanceState.getBoolean("dirty_flag_key");
        }

        ThemeManager.applyHomeTheme(this);

        setContentView(R.layout.periods_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null only because setSupportActionBar was called just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adapter = new PeriodRecordAdapter(this, deleteClickListener);
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        com.google.android.material.floatingactionbutton.FloatingActionButton addButton = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(addButtonListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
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
        // initLoader reuses an existing loader with id 104 and redelivers its last result, so
        // resuming does not reload unless startLoader restarted it.
        getSupportLoaderManager().initLoader(104, null, this);
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    @Override
    public void onLoaderReset(Loader<StatisticsResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<StatisticsResult> loader, StatisticsResult result) {
        Log.d(LOG_TAG, "onLoadFinished: " + result);
        if(result != null) {
            ArrayList<PeriodRecord> data = result.getRecords();
            adapter.setRecords(data);
            if(adapter.getCount() > 0) {
                // Scrolls to the last row so the newest entries are visible after each load.
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    @Override
    public Loader<StatisticsResult> onCreateLoader(int id, Bundle bundle) {
        return new PeriodStatisticLoader(this, true);
    }


    public void startLoader(Intent backupIntent) {
        // The intent argument is not used; every call just discards loader 104 and loads fresh
        // statistics.
        getSupportLoaderManager().restartLoader(104, null, this);
    }

    @Override
    public void finish() {
        if(dirty) {
            int[] destinationKeys;
            CycleInfo cycleInfo = CycleInfo.getInstance(getApplicationContext());
            // With custom cycle lengths the caller is told to refresh destinations 0 and 1,
            // otherwise only 0.
            if(cycleInfo.useCustomLengths) {
                destinationKeys = new int[] {0, 1};
            } else {
                destinationKeys = new int[] {0};
            }
            Intent i = new Intent();
            i.putExtra("destination_fragment_key", destinationKeys);
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBoolean("dirty_flag_key", dirty);
    }

    @Override
    public void onSelectedIndex(int index) {
        Log.d(LOG_TAG, "Delete period: " + index);
        // Set before the delete runs so the screen reports a change even if it closes before the
        // task calls back.
        dirty = true;

        FragmentManager fm = getSupportFragmentManager();
        try {
            ProgressDialogFragment diag = ProgressDialogFragment.newInstance(0, R.string.removing_data_wait, false);
            // show() throws IllegalStateException when the state is already saved, for example if
            // this arrives while the activity is stopping.
            diag.show(fm, "delete_progress_dialog");
        } catch (IllegalStateException ex) {
            // the progress dialog is optional, ignore failures to show it
        }

        // The task fragment is looked up by tag first so a fragment kept across recreation is
        // reused instead of adding a second one.
        PeriodDataTaskFragment deleteTask = (PeriodDataTaskFragment) fm.findFragmentByTag("DeleteTaskFragment");
        if(deleteTask == null) {
            deleteTask = new PeriodDataTaskFragment();
            fm.beginTransaction().add(deleteTask, "DeleteTaskFragment").commit();
        }

        // The last adapter row takes the restoreData path; any other index passes that row's
        // record to editRecord.
        if(index == adapter.getCount() - 1) {
            deleteTask.restoreData();
        } else {
            PeriodRecord pr;
            try {
                pr = (PeriodRecord) adapter.getItem(index);
                deleteTask.editRecord(pr);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "delete period", ex);
            }
        }
    }

    @Override
    public void onDayChanged(Boolean notifyFertile, int destinationFragment, int previousPeriodEndDayChange) {
        // Found by the tag used in onSelectedIndex; it may be absent if showing it failed or it
        // was already dismissed.
        DialogFragment diag = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                "delete_progress_dialog");
        if (diag != null) {
            // Allows dismissal even after the state is saved, when a normal dismiss would throw.
            diag.dismissAllowingStateLoss();
        }
        // Destination 1013 closes the screen, which also sets the result from the dirty flag; any
        // other value reloads the list.
        if(destinationFragment == 1013) {
            finish();
        } else {
            startLoader(null);
        }
    }

    @Override
    public void onReset() {

    }
}
