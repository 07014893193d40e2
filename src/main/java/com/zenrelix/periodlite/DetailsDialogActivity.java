/*
 * Hosts one details fragment chosen by the details_fragment_key extra and relays its results to
 * the caller. The result code and return intent are kept in fields alongside setResult, so
 * onSaveInstanceState can store them and a recreated activity can apply them again.
 * currentFragment tracks the hosted fragment as a ReadingsLoaderCallbacks. Results for request
 * code 1004 go to it when it is a CardFragment and then become this activity's own result.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.CardFragment;
import app.ui.PeriodLengthFragment;
import app.ui.ReadingsLoaderCallbacks;
import app.ui.TemperatureDetailFragment;

import period.ThemeManager;
import app.period.PinLockManager;

import backup.ActivityTracker;

public class DetailsDialogActivity extends FragmentActivity {

    /**
     * Set to the new fragment on a fresh start. After recreation it is restored only when the
     * tagged fragment is a CardFragment; otherwise it stays null.
     */
    ReadingsLoaderCallbacks currentFragment = null;
    private int result = RESULT_CANCELED;
    private Intent returnIntent = null;

    /**
     * Marks the activity as succeeded and keeps the intent, so the OK result survives recreation
     * through onSaveInstanceState.
     */
    public void setReturnIntent(Intent returnIntent) {
        setResult(RESULT_OK, returnIntent);
        result = RESULT_OK;
        this.returnIntent = returnIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without touching the fragment or this activity's
        // result.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1004:
                if (currentFragment instanceof CardFragment) {
                    CardFragment cardFragment = (CardFragment) currentFragment;
                    cardFragment.onDataChanged(data);
                }
                // The forwarded data also becomes this activity's result, so a change made in the
                // child screen reaches whoever opened this dialog.
                setReturnIntent(data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyDialogTheme(this);
        setContentView(R.layout.details_layout);
        String entityTag = null;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                entityTag = bundle.getString("details_fragment_key");
            }

            // No extras or no tag leaves nothing to show, so the activity closes.
            if (entityTag == null) {
                finish();
                return;
            }

            if (entityTag.equals("TempDetailFragment")) {
                boolean showCalendar = bundle.getBoolean("chart_key", false);
                TemperatureDetailFragment fragment = TemperatureDetailFragment.newInstance(showCalendar);
                FragmentManager mgr = getSupportFragmentManager();
                FragmentTransaction trans = mgr.beginTransaction();
                // Every branch adds its fragment under the same tag, content_tag_key, which the
                // restore path uses to find it again.
                trans.replace(R.id.fragment_holder, fragment, "content_tag_key");
                trans.commit();
                currentFragment = fragment;
            } else if (entityTag.equals("MonthPagerFragment")) {
                int year = bundle.getInt("year_pager_key");
                int month = bundle.getInt("month_pager_key");
                MonthPagerFragment fragment = MonthPagerFragment.newInstanceWithTemperature(year, month, true);
                FragmentManager mgr = getSupportFragmentManager();
                FragmentTransaction trans = mgr.beginTransaction();
                trans.replace(R.id.fragment_holder, fragment, "content_tag_key");
                trans.commit();
                currentFragment = fragment;
            } else if (entityTag.equals("PeriodLengthFragment")) {
                PeriodLengthFragment fragment = PeriodLengthFragment.newInstance();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fragment_holder, fragment, "content_tag_key");
                transaction.commit();
                currentFragment = fragment;
            } else {
                // An unknown tag finishes without adding a fragment.
                finish();
            }
            // Reset to cancelled on every fresh start, including the unknown-tag path.
            setResult(RESULT_CANCELED, null);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment listener = fm.findFragmentByTag("content_tag_key");
            if (listener != null && listener instanceof CardFragment) {
                currentFragment = (ReadingsLoaderCallbacks) listener;
            }
            // A new activity instance starts with a cancelled result, so the saved code and intent
            // are applied again here.
            result = savedInstanceState.getInt("Result", RESULT_CANCELED);
            if (result == RESULT_OK) {
                returnIntent = savedInstanceState.getParcelable("ReturnIntent");
                setResult(result, returnIntent);
            } else {
                setResult(RESULT_CANCELED, null);
            }
        }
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Result", result);
        outState.putParcelable("ReturnIntent", returnIntent);
    }
}
