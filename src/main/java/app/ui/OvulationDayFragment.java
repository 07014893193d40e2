/*
 * Lets the user pick an ovulation date on three linked wheels (month, day, year) and stores it as
 * the logged ovulation date. The picked values live in the selected* fields, which the wheel
 * listener updates, the state bundle keeps across recreation, and save() checks before writing.
 * onCreateView captures today, restores or defaults the selection, and then calls bindWheels.
 * bindWheels needs the activity set by onAttach, because every wheel adapter is built with it. The
 * date text below the wheels is redrawn on each wheel change.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.MonthNameProvider;
import period.ThemeManager;
import period.ToastHelper;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;


public class OvulationDayFragment extends Fragment implements SettingsPage {
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView yearWheel;
    NumericWheelAdapter dayAdapter;
    /**
     * Today's year, month (zero-based) and day of month, captured once in onCreateView; the year
     * wheel range is built from currentYear.
     */
    int currentYear;
    int currentMonth;
    int currentDay;
    /**
     * The date currently picked; selectedMonth is zero-based as Calendar uses it, and selectedDay
     * runs from 1.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    TextView ovulationDayView = null;
    TextView dateView = null;

    private FragmentActivity activity = null;

    /**
     * Wheel changed listener
     */
    OnWheelChangedListener changeListener =
            new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The year wheel holds only currentYear - 1 and currentYear, so index 0 maps
                    // to last year and index 1 to this year.
                    selectedYear = currentYear - 1 + yearWheel.getCurrentItem();
                    selectedMonth = monthWheel.getCurrentItem();
                    selectedDay = dayWheel.getCurrentItem() + 1;

                    // Only a month or year change can alter the month's length, so the day wheel
                    // is rebuilt only then; building its adapter needs the activity.
                    if (wheel != dayWheel && (activity != null))
                    {
                        updateDayWheel(selectedYear, selectedMonth, selectedDay, true);
                    }

                    updateDateView();
                }
            };

    public OvulationDayFragment() {
        // Required empty public constructor
    }

    public static OvulationDayFragment newInstance() {
        return new OvulationDayFragment();
    }

    private void updateDateView()
    {
        if(dateView != null)
        {
            Calendar calendar = Calendar.getInstance();

            // Only the date is set, so the time of day stays at now; the format below shows no
            // time.
            calendar.set(selectedYear, selectedMonth, selectedDay);

            String datePickedString = DateUtils.formatDateTime(PeriodApp.getInstance(),
                    calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_WEEKDAY);

            dateView.setText(datePickedString);
        }
    }

    /**
     * Updates day wheel. Sets max days according to month and year
     */
    private void updateDayWheel(int year, int month, int day, boolean anim) {
        // The calendar is built on day 1, so the requested day cannot roll it into the next month
        // before the month length is read.
        Calendar calendar = new GregorianCalendar(year, month, 1, 1, 1);

        int maxDaysNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // If the day wheel already has the right number of days, it is left alone, which keeps its
        // position; bindWheels clears dayAdapter first so a new view always gets an adapter.
        if((dayAdapter != null) && (dayAdapter.getItemsCount() == maxDaysNum))
        {
            return;
        }

        // Clamps the day to the new month length; for example, day 31 moving to a 30-day month
        // becomes 30, and selectedDay is updated to match.
        int validDay = Math.min(maxDaysNum, day);

        if(validDay != day)
        {
            selectedDay = validDay;
        }

        dayAdapter = new NumericWheelAdapter(activity, 1, maxDaysNum);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        dayWheel.setViewAdapter(dayAdapter);

        // The wheel is zero-based, so day 30 sits at index 29.
        dayWheel.setCurrentItem(validDay - 1, anim);
    }

    public void bindWheels(View view)
    {
        dayWheel = view.findViewById(R.id.wheel_day);

        // Without the day wheel or an attached activity nothing is bound, and the other wheels
        // stay unset.
        if((dayWheel == null) || (activity == null))
        {
            return;
        }

        monthWheel = view.findViewById(R.id.wheel_month);
        yearWheel = view.findViewById(R.id.wheel_year);

        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<>(activity, MonthNameProvider.getMonthNames());
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);

        monthWheel.setTintColor(ThemeManager.getPrimaryColor(activity));
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);
        monthWheel.setCurrentItem(selectedMonth);
        // Each wheel gets its listener only after its start position is set, so the initial
        // positioning does not call changeListener.
        monthWheel.addChangingListener(changeListener);


        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(activity, currentYear - 1, currentYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);

        yearWheel.setTintColor(ThemeManager.getPrimaryColor(activity));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setVisibleItems(3);
        // Converts the selected year back to a wheel index; the current year gives 1 and the year
        // before gives 0.
        int currentYearWheel = selectedYear - currentYear + 1;
        yearWheel.setCurrentItem(currentYearWheel);
        yearWheel.addChangingListener(changeListener);



        dayWheel.setTintColor(ThemeManager.getPrimaryColor(activity));
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);

        dayAdapter = null;
        updateDayWheel(selectedYear, selectedMonth, selectedDay, false);
        dayWheel.addChangingListener(changeListener);

    }

    @Override
    public void saveToIntent(Intent intent) {

    }


    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public int[] getRequestCodes() {
        int[] pageTypes = {0};
        return pageTypes;
    }

    /**
     * Validates on a separate copy loaded by MasterDataManager, so the shared CycleInfo is only
     * changed once both checks pass; returns false after showing a toast when a check fails.
     */
    @Override
    public boolean save() {

        PeriodApp app = PeriodApp.getInstance();
        CycleInfo pm = CycleInfo.getInstance(app);
        CycleInfo tempSettings = MasterDataManager.load(app);
        Calendar periodEnd = pm.getPeriodEnd();
        CalendarUtils.setStartOfDay(periodEnd);

        tempSettings.loggedOvulationYear = selectedYear;
        tempSettings.loggedOvulationMonth = selectedMonth;
        tempSettings.loggedOvulationDay = selectedDay;

        // Check that ovulation makes sense
        // 1. That it is after the period end
        Calendar ovulationDate = tempSettings.getOvulationDate();
        CalendarUtils.setStartOfDay(ovulationDate);
        // The first check rejects an ovulation date on or before the day the period ends.
        if(ovulationDate.before(periodEnd) || CalendarUtils.isSameDay(periodEnd, ovulationDate))
        {
            ToastHelper.showShortToastText(app, String.format(
                    app.getResources().getString(R.string.ovulation_date_after_period),
                    DateUtils.formatDateTime(app, periodEnd.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));

            return false;
        }

        Calendar nextPeriod = pm.getNextPeriodStart();
        CalendarUtils.setStartOfDay(nextPeriod);
        Calendar today = Calendar.getInstance();
        CalendarUtils.setStartOfDay(today);
        // The second check rejects a date on or after the next period start, but only when that
        // date is also later than today.
        if(!ovulationDate.before(nextPeriod) && ovulationDate.after(today))
        {
            ToastHelper.showShortToastText(app, String.format(
                    app.getResources().getString(R.string.ovulation_date_before_next_period),
                    DateUtils.formatDateTime(app, nextPeriod.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));

            return false;
        }


        // Its OK, so save it
        pm.loggedOvulationYear = selectedYear;
        pm.loggedOvulationMonth = selectedMonth;
        pm.loggedOvulationDay = selectedDay;

        // The result of saving the shared CycleInfo is what the caller receives.
        return MasterDataManager.save(app, pm);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so the wheels and adapters can be built; it is cleared again in onDetach.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.ovulation_day_layout, container, false);
        TextView title = ((TextView) layout.findViewById(android.R.id.title));
        title.setText(R.string.uvulation_day_set);


        ovulationDayView = layout.findViewById(R.id.ovulation_day);
        dateView = layout.findViewById(R.id.date);

        if(ovulationDayView != null)
        {
            String ovulationDayString = getString(R.string.ovulation_day) + ":";
            ovulationDayView.setText(ovulationDayString);
        }


        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);

        // These keys must match the ones written in onSaveInstanceState; without saved state the
        // picker starts at today.
        if(savedInstanceState != null)
        {
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth =savedInstanceState.getInt("sel_month_key");
            selectedDay =savedInstanceState.getInt("sel_day_key");
        }
        else
        {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }

        // The date text is filled before the wheels are bound, so it shows the restored or default
        // selection straight away.
        updateDateView();
        bindWheels(layout);

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("sel_year_key", selectedYear);
        outState.putInt("sel_month_key", selectedMonth);
        outState.putInt("sel_day_key", selectedDay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }
}
