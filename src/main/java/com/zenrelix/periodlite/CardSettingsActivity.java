/*
 * Lets the user reorder cards by dragging and switch each card on or off, saving the list through
 * CardsManager after every change. The list comes from CardsManager on a fresh start and from the
 * saved state after recreation, together with a dirty flag that records whether anything changed.
 * finish reports RESULT_OK with a destination extra only when dirty, otherwise RESULT_CANCELED.
 * Switching the pill card also saves pill settings and reschedules the pill reminder.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortListView;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.utils.CardDescription;

import java.util.ArrayList;

import app.ui.CardDescriptionAdapter;
import app.period.CardType;
import app.period.CardsManager;
import app.period.PinLockManager;
import period.ThemeManager;
import backup.ActivityTracker;
import app.data.PillAlarms;

public class CardSettingsActivity extends AppCompatActivity {
    DragSortListView listView;
    /**
     * Set by a drop or a checkbox change and never cleared again; it survives recreation through
     * onSaveInstanceState.
     */
    private boolean dirty = false;
    /**
     * Raw list of CardDescription shared by the adapter, the drop listener and the checkbox
     * listener; its indexes match the adapter rows.
     */
    private ArrayList cardList;
    private CardDescriptionAdapter adapter;

    @Override
    public void finish() {
        // change the result code to RESULT_OK only if there was an
        // data change
        if (dirty) {
            // The caller receives the int array {0} under destination_fragment_key.
            int[] s = {0};
            Intent resultData = new Intent();
            resultData.putExtra("destination_fragment_key", s);
            setResult(Activity.RESULT_OK, resultData);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        // Any exception thrown by super.finish is ignored.
        try {
            super.finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore dirty flag and card list on rotation
        if (savedInstanceState != null) {
            dirty = savedInstanceState.getBoolean("dirty_flag_key");
            cardList = savedInstanceState.getParcelableArrayList("card_list_key");
        } else {
            dirty = false;
            cardList = CardsManager.loadCards();
        }

        ThemeManager.applyHomeTheme(this);
        setContentView(R.layout.card_settings_activity);

        // Set the back arrow in the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Create the adapter with our custom checkbox listener
        adapter = new CardDescriptionAdapter(this, checkedListener);
        // The adapter gets checkedListener, so each row's checkbox calls back into this activity.
        adapter.setItems(cardList);

        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        // Set a listener on the list view
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Record changing of the order
                dirty = true;
                // Remove then insert at the target index; dragging from 0 to 2 on [A, B, C, D]
                // gives [B, C, A, D].
                CardDescription item = (CardDescription) cardList.remove(from);
                cardList.add(to, item);
                adapter.setItems(cardList);

                // Each drop is saved at once rather than when the screen closes.
                CardsManager.saveCards(cardList);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ActivityTracker.activityPaused();
        // Pausing marks the lock as active; onResume lets PinLockManager decide whether to show
        // the lock screen.
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("dirty_flag_key", dirty);
        outState.putParcelableArrayList("card_list_key", cardList);
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Record changing of the state
            dirty = true;

            // The checkbox tag is read as the row's list position; a missing tag makes the
            // unboxing throw.
            int position = (int) buttonView.getTag();
            CardDescription data = (CardDescription) cardList.get(position);

            // True: Set the selected state, false: deselect
            data.setEnabled(isChecked);
            // For the pill card, a new PillWizardData with only active changed is also saved, and
            // the pill reminder follows it.
            if (data.getType() == CardType.PILL) {
                PillWizardData pillWizardData = new PillWizardData();
                pillWizardData.setActive(isChecked);
                pillWizardData.saveToPreferences(true);
                // The reminder is scheduled from the same object that was just saved, so it
                // follows the new active flag.
                PillAlarms.scheduleAlarm(pillWizardData);
            }
            CardsManager.saveCards(cardList);
        }
    };

}
