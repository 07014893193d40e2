/*
 * Shows a two-page ViewPager of symptom screens for one DayRecord taken from the arguments, with a
 * TabLayout bound to the pager. When the host calls isReady, it shows a progress dialog and makes
 * sure a SaveTaskFragment exists. It then lets each page that is a RecordValidator write its input
 * into the shared dayRecord and passes that record to the saver. isReady always returns false; the
 * save outcome comes back through onTaskResult, which only reacts to failure.
 */
package app.period.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import period.ThemeManager;
import period.ToastHelper;

/**
 * Use the {@link MoreSymptomsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreSymptomsFragment extends Fragment implements ResultHandler, SaveCallback
{
    private DayRecord dayRecord;
    private ViewPager pager;
    private TabLayout pageIndicator;
    private SymptomsPagerAdapter pagerAdapter;
    /**
     * Initial page index from the arguments, applied only on first creation.
     */
    private int activePage = 0;

    public MoreSymptomsFragment()
    {
    }

    public static MoreSymptomsFragment newInstance(DayRecord dayRecord, int tabIndex)
    {
        Bundle args = new Bundle();
        args.putParcelable("day_record_key", dayRecord);
        args.putInt("active_page_key", tabIndex);
        MoreSymptomsFragment fragment = new MoreSymptomsFragment();
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public int[] getIds()
    {
        // Single fixed id handed to the ResultHandler caller.
        return new int[]{0};
    }

    @Override
    public boolean isReady()
    {
        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();

        // Show Progress Indicator
        try
        {
            // A failure to show the dialog is only logged; the save still goes ahead.
            ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            dialog.show(fm, "save_progress_dialog");
        }
        catch(Exception e)
        {
            Log.e("MoreSymptomsFragment", "saveData - show wait dialog", e);
        }

        // Looks up the saver by tag so repeated saves reuse one instance. commitAllowingStateLoss
        // lets the add go through even after the activity state has been saved.
        SaveTaskFragment saverFragment = (SaveTaskFragment) fm.findFragmentByTag("SaveTaskFragment");
        if(saverFragment == null)
        {
            saverFragment = new SaveTaskFragment();
            fm.beginTransaction().add(saverFragment, "SaveTaskFragment").commitAllowingStateLoss();
        }

         // Start saving
        Fragment pagerFragment = null;

        // Screen 1
        if ((pagerFragment = (Fragment) pagerAdapter.instantiateItem(pager, 0)) != null && pagerFragment instanceof RecordValidator)
        {
            ((RecordValidator) pagerFragment).accept(dayRecord);
        }
        // Screen 2
        if ((pagerFragment = (Fragment) pagerAdapter.instantiateItem(pager, 1)) != null && pagerFragment instanceof RecordValidator)
        {
            ((RecordValidator) pagerFragment).accept(dayRecord);
        }


        // The record is handed off only after both pages have written into it, so the saver gets
        // the combined input.
        saverFragment.updateDayRecord(dayRecord);

        return false;
    }

    @Override
    public void handleResult(Intent result)
    {
    }

    @Override
    public String getKey()
    {
        return null;
    }

    @Override
    public void onTaskResult(Boolean success, int yearMonth, int day)
    {
        // Only a failed save gives feedback; success is silent. The Boolean is unboxed here.
        if(!success)
        {
            ToastHelper.showShortToastText(PeriodApp.getInstance(), "Error saving");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null)
        {
            activePage = arguments.getInt("active_page_key", 0);
            dayRecord = arguments.getParcelable("day_record_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.more_symptoms_layout, container, false);

        pager = contentView.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new SymptomsPagerAdapter(getChildFragmentManager(), dayRecord);
        pager.setAdapter(pagerAdapter);

        pageIndicator = contentView.findViewById(R.id.page_indicator);

        pageIndicator.setSelectedTabIndicatorColor(ThemeManager.getTabColor(getActivity()));
        pageIndicator.setupWithViewPager(pager);

        // On recreation the pager restores its own page, so the requested page is only set on
        // first creation.
        if(savedInstanceState == null)
        {
            pager.setCurrentItem(activePage);
        }

        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);
    }

}
