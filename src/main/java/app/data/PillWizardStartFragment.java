/*
 * Second wizard page: it sets the start date, the active and break days, and the placebo option in
 * the PillWizardData shared by the host activity. When no start date is stored, the date picker
 * opens on today. bindSettings fills the title and day controls from the contraception method.
 * Pill and ring get spinners whose choices are written back through onItemSelected, and any other
 * method shows the first option as fixed text and stores it at once. setUserVisibleHint reruns
 * that binding each time the page becomes visible, using the method stored at that moment, and
 * shows the placebo row only for the pill.
 */
package app.data;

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

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.DatePicker;

import base.BaseFragment;
import app.period.CalendarUtils;
import period.DateSpinnerAdapter;
import period.ToastHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.period.ui.ResultHandler;

public class PillWizardStartFragment extends BaseFragment implements ResultHandler, AdapterView.OnItemSelectedListener {

    /**
     * Shared wizard state from the host activity, fetched again in setUserVisibleHint whenever the
     * page becomes visible.
     */
    private PillWizardData pillData;

    public static PillWizardStartFragment newInstance() {
        PillWizardStartFragment fragment = new PillWizardStartFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsView = inflater.inflate(R.layout.pill_wizard_page_2, container, false);

        PillWizardDialogActivity parent = (PillWizardDialogActivity) getActivity();
        pillData = parent.getWizardData();

        int yearDefault, monthDefault, dayDefault;
        ContraceptionMethod method = ContraceptionMethod.fromValue(pillData.getContraceptionMethod());
        // A start date of zero or less counts as unset; today's year, zero-based month and day of
        // month are then used instead.
        if(pillData.getStartDate() <= 0) {
            Calendar today = Calendar.getInstance();
            yearDefault = today.get(Calendar.YEAR);
            monthDefault = today.get(Calendar.MONTH);
            dayDefault = today.get(Calendar.DAY_OF_MONTH);
        }
        else {
            yearDefault = pillData.getStartYear();
            monthDefault = pillData.getStartMonth();
            dayDefault = pillData.getStartDay();
        }

        DatePicker startPicker = settingsView.findViewById(R.id.start_date);
        if(startPicker != null) {
            startPicker.setDate(yearDefault, monthDefault, dayDefault);
            startPicker.setOnDateSetListener(dateListener);
        }
        SwitchCompat placeboSwitch = settingsView.findViewById(R.id.placebo);
        // The switch is set before its listener is attached, so restoring the stored value does
        // not write it back.
        placeboSwitch.setChecked(pillData.isTakePlacebo());
        placeboSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pillData.setTakePlacebo(isChecked);
            }
        });

        // The day controls are bound here and again whenever the page becomes visible.
        bindSettings(settingsView, method);

        return settingsView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void handleResult(Intent data) {

    }

    @Override
    public String getKey() {
        return "SettingsBasicFragment";
    }

    @Override
    public int[] getIds() {
        return new int[] {0};
    }

    @Override
    public boolean isReady() {
        // Every control writes into the data directly, so there is nothing left to save or check.
        return true;
    }

    /**
     * Maps PILL, PATCH and RING to their title strings; any other method leaves 0. A null method
     * would throw in the switch, which bindSettings prevents by returning early.
     */
    private int getTitleResId(ContraceptionMethod method) {
        int resId = 0;

        switch(method) {
            case PILL:
                resId = R.string.pill_settings;
                break;
            case PATCH:
                resId = R.string.patch_settings;
                break;
            case RING:
                resId = R.string.ring_settings;
                break;
        }
        return resId;
    }

    /**
     * Both dates are cut to the start of the day, so only the calendar day is compared.
     * Calendar.compareTo returns -1 when today is earlier, which triggers the future-date toast,
     * but the date is stored either way.
     */
    private DatePicker.DateSetListener dateListener = new DatePicker.DateSetListener() {
        @Override
        public void onDateSet2(DatePicker datePicker, int year, int month, int day) {
            Log.d( "PillWizardFragmentPage2", "startListener changed");
            // Calendar.JANUARY value is 0
            Calendar today = Calendar.getInstance();
            CalendarUtils.setStartOfDay(today);

            GregorianCalendar choosenDate = new GregorianCalendar(year, month, day);
            CalendarUtils.setStartOfDay(choosenDate);

            if (today.compareTo(choosenDate) == -1) {
                ToastHelper.showShortToast(getActivity(), R.string.start_date_in_future);
            }

            pillData.setStartDate(year, month, day);

        }
    };

    /**
     * Returns without changes when the method is null or the view is not yet created, since
     * getView can be null when setUserVisibleHint calls this.
     */
    private void bindSettings(View settingsView, ContraceptionMethod method) {
        if(method == null) {
            return;
        }
        if(settingsView == null) {
            return;
        }


        int resId = getTitleResId(method);
        TextView title = settingsView.findViewById(android.R.id.title);
        title.setText(resId);

        List<String> activeDays = PillWizardData.getActiveDayOptions(method);

        Spinner activeDaysSpinner = settingsView.findViewById(R.id.active_days);
        TextView activeDaysTv = settingsView.findViewById(R.id.active_days_tv);

        // Pill and ring get a spinner, preselected by matching the stored active days for the
        // method as text against the adapter's items.
        if(method == ContraceptionMethod.PILL || method == ContraceptionMethod.RING) {
            activeDaysTv.setVisibility(View.GONE);
            ArrayAdapter<String> adapter = new DateSpinnerAdapter(
                    getActivity(), activeDays);
            activeDaysSpinner.setAdapter(adapter);
            activeDaysSpinner.setOnItemSelectedListener(this);
            String selection = "" + pillData.getActiveDays(method);
            int position = adapter.getPosition(selection);
            activeDaysSpinner.setSelection(position, false);

            activeDaysSpinner.setVisibility(View.VISIBLE);
        }
        else {
            // Other methods get a fixed label showing the first option, and that value is stored
            // at once, e.g. a first option of "7" stores 7. With a null list, the data and the
            // label stay as they were.
            activeDaysSpinner.setVisibility(View.GONE);
            if(activeDays != null) {
                activeDaysTv.setText(activeDays.get(0));
                activeDaysTv.setVisibility(View.VISIBLE);
                pillData.setActiveDays(Integer.valueOf(activeDays.get(0)));
            }
        }

        List<String> breakDays = PillWizardData.getBreakDayOptions(method);
        Spinner breakDaysSpinner = settingsView.findViewById(R.id.break_days);
        TextView breakDaysTv = settingsView.findViewById(R.id.break_days_tv);

        // Same split as for active days: a spinner for pill and ring, a fixed first option for the
        // rest.
        if(method == ContraceptionMethod.PILL || method == ContraceptionMethod.RING) {
            breakDaysTv.setVisibility(View.GONE);
            ArrayAdapter<String> adapter = new DateSpinnerAdapter(getActivity(), breakDays);
            breakDaysSpinner.setOnItemSelectedListener(this);
            breakDaysSpinner.setAdapter(adapter);
            String selection = "" + pillData.getBreakDays(method);
            int position = adapter.getPosition(selection);
            breakDaysSpinner.setSelection(position, false);

            breakDaysSpinner.setVisibility(View.VISIBLE);

        }
        else {
            breakDaysSpinner.setVisibility(View.GONE);
            if(breakDays != null) {
                breakDaysTv.setText(breakDays.get(0));
                breakDaysTv.setVisibility(View.VISIBLE);
                pillData.setBreakDays(Integer.valueOf(breakDays.get(0)));
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // One listener serves both spinners, which are told apart by view id; selections from any
        // other view are ignored.
        if(adapterView.getId() == R.id.active_days) {
            String activeDaysStr = (String) adapterView.getItemAtPosition(position);
            int activeDays = Integer.valueOf(activeDaysStr);
            pillData.setActiveDays(activeDays);
        }
        else if(adapterView.getId() == R.id.break_days) {
            String breakDaysStr = (String) adapterView.getItemAtPosition(position);
            int breakDays = Integer.valueOf(breakDaysStr);
            pillData.setBreakDays(breakDays);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager visibility callback: it rereads the data and method, so the controls follow the
        // method stored when the page appears.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            PillWizardDialogActivity parent = (PillWizardDialogActivity) getActivity();
            pillData = parent.getWizardData();
            ContraceptionMethod method = ContraceptionMethod.fromValue(pillData.getContraceptionMethod());
            View settingsView = getView();
            bindSettings(settingsView, method);
            if(settingsView != null) {
                LinearLayout placeboHolder = settingsView.findViewById(R.id.placebo_holder);

                if(placeboHolder != null) {
                    int placeboVisibility = View.GONE;
                    // The placebo row is shown only for the pill and hidden for every other
                    // method, including null.
                    if(method == ContraceptionMethod.PILL) {
                        placeboVisibility = View.VISIBLE;
                    }
                    placeboHolder.setVisibility(placeboVisibility);
                }
            }
        }
    }
}
