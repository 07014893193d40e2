/*
 * Hosts one settings or data-entry page inside a dialog-themed activity with OK and Cancel
 * buttons, and reports the outcome to the caller through the activity result. The page is chosen
 * by the "fragment_key" string extra. onCreate builds or restores that page as a SettingsPage and
 * presets a canceled result. OK asks the page to save and, on success, returns RESULT_OK with the
 * page's tag, its request codes and the page's own extras; Cancel returns RESULT_CANCELED with
 * only the tag and codes. Pages that save asynchronously report back through onDayChanged, which
 * can close the dialog with the OK result.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import app.period.PinLockManager;
import period.ThemeManager;
import app.ui.AverageSettingsFragment;
import app.ui.CycleDataFragment;
import app.ui.CycleLengthFragment;
import app.ui.DayChangeListener;
import app.ui.EnterNoteFragment;
import app.ui.NotificationDialogFragment;
import app.ui.OvulationDayFragment;
import app.ui.PeriodEndDateFragment;
import app.ui.PeriodStartedFragment;
import app.ui.PinPasswordFragment;
import app.ui.ProgressDialogFragment;
import app.ui.LutealLengthSettingsFragment;
import app.ui.PeriodLengthSettingsFragment;
import app.ui.SettingsPage;
import app.ui.SymptomsPagerFragment;
import app.ui.TemperatureFragment;
import backup.ActivityTracker;

public class SettingsDialogActivity extends AppCompatActivity implements DayChangeListener
{
    /**
     * The page shown in fragment_holder. onCreate sets it from a new instance or, after
     * recreation, from the fragment the manager restored under "content_tag_key". It stays null
     * when onCreate finishes early or when the restored fragment is not a SettingsPage.
     */
    SettingsPage contentFragment = null;

    /**
     * OK goes through saveAndFinish, so a page that refuses to save keeps the dialog open.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAndFinish();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Carries the same tag and request-code extras as the OK path, but not the page's own
            // data, so the caller can tell which card the canceled dialog belonged to.
            Intent intent = new Intent();
            intent.putExtra("destination_card_tag_key", contentFragment.getFragmentTag());
            intent.putExtra("destination_fragment_key", contentFragment.getRequestCodes());
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Asks the page to save. If the page rejects the input, this returns false and the activity
     * stays open; otherwise it finishes with RESULT_OK and returns true.
     */
    public boolean saveAndFinish()
    {
        if( !contentFragment.save() )
        {
            return false;
        }
        finishWithResult();
        return true;
    }

    /**
     * Builds the OK result by putting the two common extras first, then letting saveToIntent add
     * the page's own values to the same intent. The result is set before finish so the caller
     * receives it. onDayChanged also calls this after an asynchronous save succeeds.
     */
    public void finishWithResult()
    {
        Intent intent = new Intent();
        intent.putExtra("destination_card_tag_key", contentFragment.getFragmentTag());
        intent.putExtra("destination_fragment_key", contentFragment.getRequestCodes());
        contentFragment.saveToIntent(intent);
        setResult(RESULT_OK, intent);
        try
        {
            finish();
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onDayChanged(Boolean result, int resultCode, int destinationFragmentID) {
        // The save progress dialog is dismissed with state loss allowed because this callback can
        // arrive after the activity state has been saved, when a plain dismiss would throw.
        Fragment progressDialog = getSupportFragmentManager().findFragmentByTag("save_progress_dialog");
        if (progressDialog != null && progressDialog instanceof ProgressDialogFragment)
        {
            ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
        }
        // The page gets the result before the switch below may finish the activity, so it can
        // update itself first.
        if( contentFragment != null && contentFragment instanceof DayChangeListener)
        {
            ((DayChangeListener) contentFragment).onDayChanged(result, resultCode, destinationFragmentID);
        }
        // Only the four listed result codes close the dialog, and only when the result is TRUE.
        // Boolean.TRUE.equals treats a null result as false. Any other code leaves the dialog open
        // for the page to handle.
        switch(resultCode)
        {
            case 1004:
            case 1005:
            case 1006:
            case 1008:
            {
                if( Boolean.TRUE.equals(result) )
                {
                    finishWithResult();
                }

            } break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog theme is applied before setContentView so the layout inflates with it.
        ThemeManager.applyDialogTheme(this);
        String fragmentTag = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragmentTag = extras.getString("fragment_key");
        }

        // With no page tag there is nothing to show, so the activity finishes before inflating the
        // layout or wiring the buttons.
        if( fragmentTag == null )
        {
            finish();
            return;
        }


        setContentView(R.layout.settings_home_fixed);

        // Pages are created only on a fresh start. After recreation the fragment manager re-adds
        // the existing page, and the else branch below picks it up by tag instead of adding a
        // duplicate.
        if (savedInstanceState == null) {
            if( fragmentTag.equals("CycleLengthSettingsFragment") )
            {
                CycleLengthFragment cardFragment = CycleLengthFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Every branch uses the same container and the "content_tag_key" tag, which is the
                // tag the restore branch looks up.
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("PeriodLengthSettingsFragment") )
            {
                PeriodLengthSettingsFragment cardFragment = PeriodLengthSettingsFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("LutealLengthSettingsFragment") )
            {
                LutealLengthSettingsFragment cardFragment = LutealLengthSettingsFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("PeriodStartedFragment") )
            {
                // Bundle.getBoolean yields false when the extra is absent.
                boolean previousPeriodEnded = extras.getBoolean("previous_period_key");
                PeriodStartedFragment cardFragment = PeriodStartedFragment.newInstance(previousPeriodEnded);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("PeriodEndFragment") )
            {
                PeriodEndDateFragment cardFragment = PeriodEndDateFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("NotificationDialogSetFr") )
            {
                String title = extras.getString("notif_type_key");
                boolean notifActive = extras.getBoolean("notif_activate_key", false);
                NotificationDialogFragment cardFragment = NotificationDialogFragment.newInstance(title, notifActive);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("CycleDataFragment") )
            {
                // The extra is passed straight into the page's factory so the page starts with the
                // caller's values; a missing record reaches newInstance as null.
                PeriodRecord record = (PeriodRecord) extras.getParcelable("period_record_key");
                CycleDataFragment cardFragment = CycleDataFragment.newInstance(record);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("OvulationDayFragment") )
            {
                OvulationDayFragment cardFragment = OvulationDayFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("EnterTempFragment") )
            {
                // Missing temperature extras come back as 0.0 and 0, because those are the Bundle
                // defaults for doubles and ints.
                double startValue = extras.getDouble("temperature_value_key");
                int day = extras.getInt("temperature_day_key");
                int month = extras.getInt("temperature_month_key");
                int year = extras.getInt("temperature_year_key");
                TemperatureFragment cardFragment = TemperatureFragment.newInstance(startValue, day, month, year);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("PasswordDialogFragment") )
            {
                PinPasswordFragment cardFragment = PinPasswordFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("EnterNoteFragment") )
            {
                String startValue = extras.getString("note_value_key");
                EnterNoteFragment cardFragment = EnterNoteFragment.newInstance(startValue);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else if( fragmentTag.equals("MoreSymptomsFragment") )
            {
                DayRecord record = (DayRecord) extras.getParcelable("day_record_key");
                // The symptoms page is shown only with a DayRecord; without one the activity
                // finishes instead.
                if( record != null )
                {
                    int page = extras.getInt("active_page_key", 0);
                    SymptomsPagerFragment cardFragment = SymptomsPagerFragment.newInstance(record, page);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                    ft.commit();
                    contentFragment = cardFragment;
                }
                else
                {
                    finish();
                }
            }
            else if( fragmentTag.equals("AveragesDialogSettingsFragment") )
            {
                AverageSettingsFragment cardFragment = AverageSettingsFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_holder, cardFragment, "content_tag_key");
                ft.commit();
                contentFragment = cardFragment;
            }
            else
            {
                // An unrecognised tag finishes the activity and leaves contentFragment null.
                finish();
            }
        }
        else
        {
            // After a configuration change, the restored page is found by the tag it was added
            // under.
            Fragment store = getSupportFragmentManager().findFragmentByTag("content_tag_key");
            if (store != null && store instanceof SettingsPage)
            {
                contentFragment = ((SettingsPage)store);
            }
        }

        // start with canceled state
        Intent intent = new Intent();
        // Presetting a canceled result means that leaving with the back button still returns the
        // tag and request codes. When no page was chosen, the result carries no extras.
        if( contentFragment != null )
        {
            intent.putExtra("destination_card_tag_key", contentFragment.getFragmentTag());
            intent.putExtra("destination_fragment_key", contentFragment.getRequestCodes());
        }
        setResult(RESULT_CANCELED, intent);
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);
        Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(okClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both reported to ActivityTracker, and onResume asks PinLockManager
        // whether to show the lock over this dialog.
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

}
