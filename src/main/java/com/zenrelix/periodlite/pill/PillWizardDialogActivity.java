/*
 * Runs a three-step birth-control pill wizard as a dialog-themed activity, with the steps shown as
 * fragments in a ViewPager and a step strip showing progress. Next and Back buttons move between
 * pages. Next turns into a save action on the last page, or on any page once the wizard is marked
 * deactivated. Saving persists the shared PillWizardData, cancels the current notification,
 * schedules alarms from the new data, logs an analytics event and returns RESULT_OK to the caller
 * with card-destination extras. The wizard data and the deactivated flag are kept across
 * recreation through the saved instance state.
 */
package com.zenrelix.periodlite.pill;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.ScreenEvent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.data.PillAlarms;
import app.data.PillWizardPagerAdapter;
import app.period.ui.ResultHandler;
import app.period.ui.SaveCallback;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.view.DurationScroller;
import com.zenrelix.periodlite.wizard.ui.StepPagerStrip;

import app.period.PinLockManager;
import backup.ActivityTracker;
import period.ThemeManager;

import app.pager.OffsetFragment;

import java.lang.reflect.Field;

public class PillWizardDialogActivity extends AppCompatActivity implements SaveCallback {
    public boolean isDeactivated() {
        return deactivated;
    }

    /**
     * Must only be called after onCreate has looked up nextButton. Turning deactivation on makes
     * Next read as done, because the next click will save instead of advancing.
     */
    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
        if(!deactivated) {
            nextButton.setText(R.string.next);
        } else {
            nextButton.setText(R.string.done_label);
        }
    }

    private boolean deactivated = false;

    public PillWizardData getWizardData() {
        return wizardData;
    }

    private PillWizardData wizardData;

    /**
     * Gets the fragment for the current page and, if it is a ResultHandler, calls isReady on it.
     * It ignores that result and always goes on to save. It returns true after finishing the
     * activity.
     */
    public boolean saveAndFinish() {
        int current = pager.getCurrentItem();
        Fragment fragment = (Fragment) adapter.instantiateItem(
                pager, pager.getCurrentItem());

        if (fragment != null && fragment instanceof ResultHandler) {
            ((ResultHandler) fragment).isReady();
        }

        // Only finishing from page index 2, the last of the three steps, while not deactivated
        // switches the reminder on. Saving from an earlier page keeps whatever active state the
        // data already held.
        if(current == 2 && !deactivated){
            wizardData.setActive(true);
        }

        if(deactivated){
            // Deactivation resets the last confirmed date to 0 before the save below, so the
            // stored data no longer carries the old confirmation.
            wizardData.setLastConfirmedDate(0);
        }

        // Saves first, then cancels the notification currently showing, and only then schedules
        // alarms from the updated data.
        wizardData.saveToPreferences(true);
        PillAlarms.cancelNotification();
        PillAlarms.scheduleAlarm(wizardData);

        // Analytics errors are caught and logged so that a failure in logging cannot stop the
        // activity from returning its result.
        try {
            if(wizardData.isActive()) {
                Analytics.logEvent(new AnalyticsEvent("birthcontrol"));
            } else {
                Analytics.logEvent(new ScreenEvent("birthcontrol"));
            }
        } catch (Exception ex){
            Log.e("SettingsDialogAcivity", "logging - saveAndFinish", ex);
        }
        finishWithCardResult();

        return true;
    }

    /**
     * Sends RESULT_OK with the same extras that the cancel path uses: the PillCardFragment tag and
     * a one-element fragment index array holding 0.
     */
    public void finishWithCardResult() {
        int fragmentNumber = 0;
        Intent extra = new Intent();
        extra.putExtra("destination_card_tag_key",
                "PillCardFragment");
        extra.putExtra("destination_fragment_key",
                new int[]{
                        fragmentNumber});


        setResult(RESULT_OK, extra);
        finish();
    }

    @Override
    public void onTaskResult(Boolean aBoolean, int taskCode, int resultCode) {

    }


    private StepPagerStrip stepStrip;
    private  ViewPager pager;
    private PillWizardPagerAdapter adapter;
    private Button prevButton;
    private Button nextButton;

    /**
     * Pages 0 and 1 move forward one step while not deactivated; any other case saves. For
     * example, after deactivating on page 0, one Next click saves right away.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pager.getCurrentItem() < 2 && !deactivated) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                saveAndFinish();
            }
        }
    };
    /**
     * On the first page Back acts as cancel and returns RESULT_CANCELED with the card extras. On
     * later pages it steps back one page.
     */
    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pager.getCurrentItem() == 0) {
                int fragmentNumber = 0;
                Intent extra = new Intent();
                extra.putExtra("destination_card_tag_key",
                        "PillCardFragment");
                extra.putExtra("destination_fragment_key",
                        new int[]{
                                fragmentNumber});


                setResult(RESULT_CANCELED, extra);
                finish();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeManager.applyDialogTheme(this);

        setContentView(R.layout.pill_wizard_home);

        // A fresh start creates new wizard data, while recreation reads it back under the keys
        // that onSaveInstanceState writes.
        if(savedInstanceState == null) {
            wizardData = new PillWizardData();
        } else {
            wizardData = savedInstanceState.getParcelable("wizard_data_tag_key");
            deactivated = savedInstanceState.getBoolean("deactivated_tag_key", false);
        }

        prevButton = findViewById(R.id.prev_button);
        prevButton.setOnClickListener(prevClickListener);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);

        stepStrip = findViewById(R.id.strip);

        // Set up the ViewPager and its PagerAdapter.
        pager = findViewById(R.id.wizard);
        // The adapter, the page listener and the custom scroller are set up only when the layout
        // contains the pager.
        if (pager != null) {
            adapter = new PillWizardPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);

            stepStrip.setPageCount(3);

            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    // Passes the scroll progress to the current and the next
                    // fragment so they can animate their content
                    float relative_progress = i + v;
                    // Example: i = 1 and v = 0.25 give 1.25, so position 1 gets offset 0.25 and
                    // page 2 gets 0.25 - 1 = -0.75. The double modulo keeps the progress within
                    // [0, 1) even when the input is negative.
                    int fragment_position = (int) (Math.floor(relative_progress));
                    float fragment_progress = (float) (((relative_progress % 1) + 1) % 1);

                    // There is no page at index getCount(), so a scroll position there has nothing
                    // to animate.
                    if (fragment_position == adapter.getCount()) {
                        return;
                    }

                    // getItem may hand back a fragment that is not attached. When that happens,
                    // instantiateItem is used to get the instance the pager actually holds, so the
                    // offsets reach the fragments on screen.
                    Fragment fragment = adapter.getItem(fragment_position);
                    if (fragment != null && !fragment.isAdded()) {
                        fragment = (Fragment) adapter.instantiateItem(
                                pager, fragment_position);
                    }

                    Fragment nextFragment = null;
                    if (fragment_position < adapter.getCount() - 1) {
                        nextFragment = adapter.getItem(fragment_position + 1);
                        if (nextFragment != null && !nextFragment.isAdded()) {
                            nextFragment = (Fragment) adapter.instantiateItem(
                                    pager, fragment_position + 1);
                        }
                    }

                    if (fragment != null && fragment instanceof OffsetFragment) {
                        ((OffsetFragment) fragment).setOffset(fragment_progress);
                    }

                    if (fragment != null && nextFragment instanceof OffsetFragment) {
                        ((OffsetFragment) nextFragment).setOffset(fragment_progress - 1);
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    // On the last page Next always reads as done. Back keeps the label it had,
                    // which is set when page 0 or page 1 is selected.
                    if (i == 0) {
                        prevButton.setText(R.string.cancel_button);
                        nextButton.setText(deactivated ? R.string.done_label : R.string.next);
                    } else if (i == 2) {
                        nextButton.setText(R.string.done_label);
                    } else {
                        prevButton.setText(R.string.prev);
                        nextButton.setText(deactivated ? R.string.done_label : R.string.next);
                    }
                    stepStrip.setCurrentPage(i);
                }
            });


            // Replace the pager's scroller with one that has a fixed scroll duration
            try {
                // Uses reflection to swap ViewPager's private mScroller for a 400 ms decelerating
                // scroller. If the field is missing or cannot be set, the exception is swallowed
                // and the default scrolling stays in place.
                final Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Interpolator interpolator = new DecelerateInterpolator();
                DurationScroller scroller =
                        new DurationScroller(pager.getContext(), interpolator);
                scroller.setDuration(400);
                scrollerField.set(pager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            }

        }

        // Sets a default result so that leaving by any path that does not set its own result
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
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
        // The Back label is refreshed only when showLockIfNeeded returns false.
        if (!PinLockManager.getInstance().showLockIfNeeded(this)) {
            if (pager.getCurrentItem() == 0) {
                prevButton.setText(R.string.cancel_button);
            } else {
                prevButton.setText(R.string.prev);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same two keys that onCreate restores. Any exception, including one from
        // super, is logged and swallowed, so the state may be saved only in part.
        try {
            outState.putParcelable("wizard_data_tag_key", wizardData);
            outState.putBoolean("deactivated_tag_key", deactivated);
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            Log.e("SettingsDialogAcivity", "v4 Support Library BUG - Invalid state");
        }
    }
}
