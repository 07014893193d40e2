/*
 * Edits the cycle settings for the method chosen earlier in the wizard: start date, number of
 * active and break days, and the placebo flag. Every control writes its value straight into the
 * PillWizardData shared through PillWizardDialogActivity, so saveData has nothing to flush.
 * onCreateView fills the controls from that data, and updateViews builds the day selectors for the
 * current method. setUserVisibleHint repeats updateViews whenever the page becomes visible, since
 * the type may have changed on the earlier page after this view was built. It is also where the
 * placebo row is shown or hidden.
 */
package app.pill.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.period.CalendarUtils;
import app.period.ToastUtils;
import app.ui.SettingsPage;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.DatePicker;

import fragment.BaseFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PillWizardPage2Fragment extends BaseFragment implements SettingsPage, AdapterView.OnItemSelectedListener
{

    /**
     * Both day spinners share this listener and are told apart by view id. Items are numeric
     * strings, so picking "21" stores 21 days.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.active_days) {
            wizardData.setActiveDays(Integer.parseInt((String)parent.getItemAtPosition(position)));
        } else if (parent.getId() == R.id.break_days) {
            wizardData.setBreakDays(Integer.parseInt((String)parent.getItemAtPosition(position)));
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public static PillWizardPage2Fragment newInstance() {
        PillWizardPage2Fragment fragment = new PillWizardPage2Fragment();
        return fragment;
    }

    private PillWizardData wizardData;
    /**
     * Stores any picked date but shows a warning first when it lies in the future. Both calendars
     * are cut to the start of the day so only the date counts, and compareTo gives -1 when today
     * is earlier. For example, with today the 10th, picking the 12th shows the toast while picking
     * the 10th does not. monthOfYear is zero-based, as GregorianCalendar expects.
     */
    private DatePicker.OnDateSetListener startDateListener = new DatePicker.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d("PillWizardFragmentPage2", "startListener changed");
            Calendar cal = Calendar.getInstance();
            CalendarUtils.setStartOfDay(cal);
            GregorianCalendar newTime = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            CalendarUtils.setStartOfDay(newTime);
            if (cal.compareTo(newTime) == -1) {
                ToastUtils.showToast(getActivity(), R.string.start_date_in_future);
            }
            wizardData.setStartDate(year, monthOfYear, dayOfMonth);
        }
    };

    public PillWizardPage2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        return "SettingsBasicFragment";
    }

    @Override
    public  int[] getPageIds() {
        return new int[] {0};
    }

    @Override
    public boolean saveData() {
        // Controls write into wizardData as they change, so nothing is left to save.
        return true;        // nothing to do here
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pill_wizard_page_2, container, false);

        PillWizardDialogActivity activity = (PillWizardDialogActivity)getActivity();
        wizardData = activity.getPillWizardData();
        ContraceptionMethod method = ContraceptionMethod.fromId(wizardData.getType());

        int year;
        int month;
        int day;

        // A start date id above zero means a date was stored. Otherwise the picker only shows
        // today, and nothing is stored until the user sets a date.
        if (wizardData.getStartDateId() > 0) {
            year = wizardData.getStartYear();
            month = wizardData.getStartMonth();
            day = wizardData.getStartDay();
        } else {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        }

        DatePicker datePicker = view.findViewById(R.id.start_date);
        if (datePicker != null) {
            // The date is set before the listener is attached, so filling the picker is not
            // handled as a user pick.
            datePicker.setDate(year, month, day);
            datePicker.setOnDateSetListener(startDateListener);
        }

        SwitchCompat placeboSwitch = view.findViewById(R.id.placebo);
        // The checked state is restored before the listener is attached, so restoring it does not
        // write back into wizardData.
        placeboSwitch.setChecked(wizardData.isPlacebo());
        placeboSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wizardData.setPlacebo(isChecked);
            }
        });

        updateViews(view, method);

        return view;
    }

    /**
     * Runs when the page's visibility changes. The view may not exist yet, in which case getView
     * is null and updateViews does nothing. The placebo row is shown only for PILL, and only this
     * method sets its visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            PillWizardDialogActivity activity = (PillWizardDialogActivity)getActivity();
            wizardData = activity.getPillWizardData();
            ContraceptionMethod method = ContraceptionMethod.fromId(wizardData.getType());
            View view = getView();
            updateViews(view, method);
            if (view != null) {
                LinearLayout placeboHolder = view.findViewById(R.id.placebo_holder);
                if (placeboHolder != null) {
                    placeboHolder.setVisibility(method == ContraceptionMethod.PILL ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds both day selectors for method and does nothing if method or view is null. PILL and
     * RING get spinners of the allowed options, preselected by the stored count's string form, so
     * 21 becomes "21". Any other method hides the spinner and shows the first option as fixed
     * text, also writing that value into wizardData as the count.
     */
    private void updateViews(View view, ContraceptionMethod method) {

        if (method != null && view != null) {

            TextView titleView = view.findViewById(android.R.id.title);
            titleView.setText(getSettingsTitle(method));

            List<String> activeDaysList = PillWizardData.getActiveDayOptions(method);
            Spinner activeDays = view.findViewById(R.id.active_days);
            TextView activeDaysTV = view.findViewById(R.id.active_days_tv);
            if (method == ContraceptionMethod.PILL || method == ContraceptionMethod.RING) {
                activeDaysTV.setVisibility(View.GONE);
                ArrayAdapter<CharSequence> activeDaysAdapter = new ValueListAdapter(getActivity(), activeDaysList);
                activeDays.setAdapter(activeDaysAdapter);
                activeDays.setOnItemSelectedListener(this);
                activeDays.setSelection(activeDaysAdapter.getPosition("" + wizardData.getActiveDays(method)), false);
                activeDays.setVisibility(View.VISIBLE);
            } else {
                activeDays.setVisibility(View.GONE);
                // With a null option list the text view keeps its current visibility and no count
                // is stored.
                if (activeDaysList != null) {
                    activeDaysTV.setText(activeDaysList.get(0));
                    activeDaysTV.setVisibility(View.VISIBLE);
                    wizardData.setActiveDays(Integer.valueOf(activeDaysList.get(0)));
                }
            }

            List<String> breakDaysList = PillWizardData.getBreakDayOptions(method);
            Spinner breakDays = view.findViewById(R.id.break_days);
            TextView breakDaysTV = view.findViewById(R.id.break_days_tv);
            if (method == ContraceptionMethod.PILL || method == ContraceptionMethod.RING) {
                breakDaysTV.setVisibility(View.GONE);
                ArrayAdapter<CharSequence> breakDaysAdapter = new ValueListAdapter(getActivity(), breakDaysList);
                breakDays.setOnItemSelectedListener(this);
                breakDays.setAdapter(breakDaysAdapter);
                breakDays.setSelection(breakDaysAdapter.getPosition("" + wizardData.getBreakDays(method)), false);
                breakDays.setVisibility(View.VISIBLE);
            } else {
                breakDays.setVisibility(View.GONE);
                if (breakDaysList != null) {
                    breakDaysTV.setText(breakDaysList.get(0));
                    breakDaysTV.setVisibility(View.VISIBLE);
                    wizardData.setBreakDays(Integer.valueOf(breakDaysList.get(0)));
                }
            }

        }
    }

    /**
     * Picks the title resource for the method; any method other than PILL, PATCH and RING yields
     * 0.
     */
    private int getSettingsTitle(ContraceptionMethod method) {

        switch (method) {

            case PILL:
                return R.string.pill_settings;

            case PATCH:
                return R.string.patch_settings;

            case RING:
                return R.string.ring_settings;
        }

        return 0;
    }

}
