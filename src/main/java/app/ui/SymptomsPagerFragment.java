/*
 * Hosts a tabbed ViewPager of symptom pages for a single DayRecord from the arguments, and opens
 * at the requested page on first creation. save shows a wait dialog and finds or adds a headless
 * SavePeriodFragment under the tag SaveTaskFragment. It then passes the shared DayRecord to
 * DayRecordFilter.matches on the first two pages and hands the record to the task. onDayChanged
 * shows a toast only when a save failed.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import app.period.ui.SavePeriodFragment;
import period.ThemeManager;
import period.ToastHelper;

/**
 * Tabbed pages for editing one day's symptoms, saved through the save task fragment.
 */
public class SymptomsPagerFragment extends Fragment implements SettingsPage, DayChangeListener {
    /**
     * The same object is given to the pager adapter, to the first two pages in save, and to the
     * save task.
     */
    private DayRecord dayRecord;
    /**
     * The page to open on first creation; after a restore the pager keeps its own position.
     */
    private int activePage = 0;
    private ViewPager pager;
    private SymptomsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    public static SymptomsPagerFragment newInstance(DayRecord dayRecord, int activePage) {

        Bundle args = new Bundle();
        args.putParcelable("day_record_key", dayRecord);
        args.putInt("active_page_key", activePage);

        SymptomsPagerFragment fragment = new SymptomsPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public int[] getRequestCodes() {
        return new int[]{0};
    }

    @Override
    public void saveToIntent(Intent data) {

    }

    @Override
    public void onDayChanged(Boolean noError, int year, int month) {
        // Only failures are reported; noError must not be null, because the comparison unboxes it.
        if(noError == false)
        {
            ToastHelper.showShortToastText(PeriodApp.getInstance(), "Error saving");
        }
    }

    @Override
    public boolean save() {
        // getActivity is not null-checked, so save only works while the fragment is attached.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // A failure to show the dialog, for example after the activity state has been saved, is
        // logged and the save still goes on.
        try {
            ProgressDialogFragment waitingDialog = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            waitingDialog.show(fm, "save_progress_dialog");
        } catch (Exception ex) {
            Log.e("MoreSymptomsFragment", "saveData - show wait dialog", ex);
        }

        // Reusing the fragment found by tag keeps a single save task; commit is asynchronous, so a
        // newly added task becomes findable by tag only after the transaction runs.
        SavePeriodFragment saveTaskFragment = (SavePeriodFragment)fm.findFragmentByTag("SaveTaskFragment");

        if(saveTaskFragment == null)
        {
            saveTaskFragment = new SavePeriodFragment();
            fm.beginTransaction().add(saveTaskFragment, "SaveTaskFragment").commit();
        }


        // A null page is skipped, as is any page that does not implement DayRecordFilter.
        Fragment firstPage = (Fragment)pagerAdapter.getFragmentAt(pager, 0);
        if(firstPage != null && firstPage instanceof DayRecordFilter)
        {
            ((DayRecordFilter)firstPage).matches(dayRecord);
        }

        Fragment secondPage = (Fragment)pagerAdapter.getFragmentAt(pager, 1);
        if(secondPage != null && secondPage instanceof DayRecordFilter)
        {
            ((DayRecordFilter)secondPage).matches(dayRecord);
        }

        // The record is handed over only after both pages have received it.
        saveTaskFragment.updateDayRecord(dayRecord);
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null)
        {
            activePage = args.getInt("active_page_key", 0);
            dayRecord = args.getParcelable("day_record_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.more_symptoms_layout,container,false);

        pager = view.findViewById(R.id.pager);
        // The child fragment manager makes the pages children of this fragment.
        pagerAdapter = new SymptomsPagerAdapter(getChildFragmentManager(), dayRecord);


        pager.setAdapter(pagerAdapter);
        tabLayout = view.findViewById(R.id.page_indicator);
        tabLayout.setSelectedTabIndicatorColor(ThemeManager.getAccentColor(getActivity()));
        tabLayout.setupWithViewPager(pager);


        // On restore the ViewPager restores its own position, so activePage is applied only on
        // first creation.
        if(savedInstanceState == null)
        {
            pager.setCurrentItem(activePage);
        }
        return view;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean visibility) {
        super.setMenuVisibility(visibility);
    }
}
