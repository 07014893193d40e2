/*
 * Lets the user pick an ovulation date on three wheels (day, month, year) and saves it once
 * isReady accepts it. The selection lives in selectedYear, selectedMonth and selectedDay. These
 * start at today or are restored from saved state in onCreateView, then setupWheels shows them.
 * After that, every wheel change recomputes them from the wheel positions. A month or year change
 * rebuilds the day wheel for the new month length and clamps the day. isReady checks the selection
 * against the current period end and the next period start, both read from the stored period data,
 * and writes it only if both checks pass.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import app.period.adapter.TextWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import period.CalendarUtils;
import period.MasterDataManager;
import period.MonthNames;
import period.PeriodMasterData;
import period.ThemeManager;
import period.ToastHelper;
import kankan.wheel.widget.WheelView;

/**
 * getIds, getKey, handleResult and isReady come from ResultHandler; isReady does the validation
 * and saving.
 */
public class OvulationDayFragment extends Fragment implements ResultHandler {

    WheelView dayWheel;
    WheelView monthWheel;
    WheelView yearWheel;

    /**
     * Set in onAttach and cleared in onDetach; adapters are built with it, so wheel setup and day
     * wheel rebuilds are skipped while it is null.
     */
    private FragmentActivity activity = null;

    /**
     * Kept so updateDayWheel can tell whether the day wheel already has the right number of days
     * and skip rebuilding it.
     */
    NumericWheelAdapter dayAdapter;

    TextView ovulationDayLabel = null;
    TextView dateLabel = null;

    /**
     * Today's date, captured in onCreateView; the year wheel's range is built from currentYear.
     */
    int currentYear;
    int currentMonth;
    int currentDay;

    // track numeric selections
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    /**
     * Nothing is passed in; the initial selection comes from today or from saved state.
     */
    public static OvulationDayFragment newInstance() {

        OvulationDayFragment f = new OvulationDayFragment();

        // this setup has no arguments

        return f;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView, so the wheels come back to the user's choice after recreation
        // instead of jumping back to today.
        outState.putInt("sel_year_key", selectedYear);
        outState.putInt("sel_month_key", selectedMonth);
        outState.putInt("sel_day_key", selectedDay);
    }

    // Create the wheel change listener
    OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The year wheel covers currentYear - 1 to currentYear, so item 0 is last year and
            // item 1 is this year. Months are 0-based like Calendar.MONTH, and day items start at
            // 1, hence the + 1.
            selectedYear = currentYear - 1 + yearWheel.getCurrentItem();
            selectedMonth = monthWheel.getCurrentItem();
            selectedDay = dayWheel.getCurrentItem() + 1;

            // Only a month or year change can alter the number of days, so the day wheel is
            // rebuilt just then. The activity check is there because the new adapter needs a
            // context.
            if (wheel != dayWheel) {

                if (activity != null) {
                    updateDayWheel(OvulationDayFragment.this.selectedYear,
                            OvulationDayFragment.this.selectedMonth,
                            OvulationDayFragment.this.selectedDay, true);
                }
            }
            updateText();
        }
    };

    private void updateText() {

        if (dateLabel != null) {

            Calendar calendar = Calendar.getInstance();
            // The time of day stays at the current time; only the date part is shown.
            calendar.set(selectedYear, selectedMonth, selectedDay);


            String dateStr = DateUtils.formatDateTime(PeriodApp.getInstance(), calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR);
            dateLabel.setText(dateStr);
        }
    }

    private void updateDayWheel(int year, int month, int day, boolean animate) {

        // The day is fixed to 1 so getActualMaximum gets the month's length without the day
        // overflowing; for February in a non-leap year maxDays is 28.
        Calendar calendar = new GregorianCalendar(year, month, 1, 1, 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The same day count means the current adapter still fits, so the wheel is left alone and
        // keeps its position.
        if (dayAdapter != null && dayAdapter.getItemsCount() == maxDays) {
            return;
        }

        // Clamps a day that the new month does not have: picking day 31 and then switching to a
        // 30-day month gives 30. selectedDay is updated to match.
        int newDay = Math.min(maxDays, day);
        if (newDay != day) {
            selectedDay = newDay;
        }

        dayAdapter = new NumericWheelAdapter(activity,
                1, maxDays);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(butterknife.R.id.text);
        dayWheel.setViewAdapter(dayAdapter);
        // The wheel index is 0-based, so day 30 is item 29.
        dayWheel.setCurrentItem(newDay - 1, animate);
    }

    @Override
    public int[] getIds() {

        // The only id this page reports.
        return new int[]{0};
    }

    @Override
    public void handleResult(Intent data) {
    }

    @Override
    public String getKey() {
        // This page has no key; callers get null.
        return null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ovulation_day_layout,
                container, false);

        TextView titleView = v.findViewById(android.R.id.title);
        // Fills the shared title view of the layout.
        titleView.setText(R.string.uvulation_day_set);

        ovulationDayLabel = v.findViewById(R.id.ovulation_day);
        dateLabel = v.findViewById(R.id.date);

        if (ovulationDayLabel != null) {
            String labelText = getString(R.string.ovulation_day) + ":";
            ovulationDayLabel.setText(labelText);
        }

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A restored selection overrides today's date. The keys match the ones written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth = savedInstanceState.getInt("sel_month_key");
            selectedDay = savedInstanceState.getInt("sel_day_key");
        } else {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }

        // Runs before the wheels exist; updateText depends only on the selected fields and the
        // date label.
        updateText();
        setupWheels(v);
        return v;
    }

    public void setupWheels(View v) {
        dayWheel = v.findViewById(R.id.wheel_day);

        // Without the day wheel or an attached activity, nothing is set up and the wheels stay
        // without adapters.
        if (dayWheel == null || activity == null) {
            return;
        }
        monthWheel = v.findViewById(R.id.wheel_month);
        yearWheel = v.findViewById(R.id.wheel_year);

        // Month names are listed in Calendar month order, so a wheel index equals selectedMonth.
        TextWheelAdapter monthAdapter = new ArrayWheelAdapter<>(activity,
                MonthNames.getMonthNames());
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(butterknife.R.id.text);

        monthWheel.setTintColor(ThemeManager.getAccentColor(activity));
        monthWheel.setViewAdapter(monthAdapter);
        // Cyclic, so scrolling past December wraps to January.
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);
        // The listener is added only after the starting position is set, so setting up the wheels
        // does not fire it.
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.addChangingListener(wheelChangedListener);

        TextWheelAdapter yearAdapter = new NumericWheelAdapter(activity,
                currentYear - 1, currentYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(butterknife.R.id.text);

        yearWheel.setTintColor(ThemeManager.getAccentColor(activity));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setVisibleItems(3);
        // Maps the year back to an index: this year is item 1 and last year is item 0. A year
        // outside those two gives an index outside the wheel.
        yearWheel.setCurrentItem(selectedYear - currentYear + 1);
        yearWheel.addChangingListener(wheelChangedListener);

        dayWheel.setTintColor(ThemeManager.getAccentColor(activity));
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);

        // Cleared so updateDayWheel always builds a new adapter for this view, even if the old one
        // had the same day count.
        dayAdapter = null;
        updateDayWheel(selectedYear, selectedMonth, selectedDay, false);
        dayWheel.addChangingListener(wheelChangedListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Works on two copies of the period data: masterData is what gets saved, and tempMaster only
     * computes the selected date through ovulationDate(). The selection is therefore tested before
     * masterData changes. Returns false after showing a toast if a check fails, otherwise the
     * result of the save.
     */
    @Override
    public boolean isReady() {

        Context app = PeriodApp.getInstance();
        PeriodMasterData masterData = PeriodMasterData.get(app);
        PeriodMasterData tempMaster = MasterDataManager.load(app);

        // the end of the current period; ovulation has to come after it
        Calendar zoomedInPeriodEndDate = masterData.periodEnd();
        // Times are cleared on both dates so the checks compare whole days only.
        CalendarUtils.clearTime(zoomedInPeriodEndDate);

        // this is the ovulation date we are about to set
        tempMaster.ovulationYear  = selectedYear;
        tempMaster.ovulationMonth = selectedMonth;
        tempMaster.ovulationDay   = selectedDay;

        Calendar selectedDate = tempMaster.ovulationDate();
        CalendarUtils.clearTime(selectedDate);

        // The chosen date must be strictly after the period end; the period end day itself is
        // rejected.
        if (selectedDate.before(zoomedInPeriodEndDate) ||
                CalendarUtils.isSameDay(zoomedInPeriodEndDate, selectedDate)) {
            Resources r = app.getResources();
            String warning = String.format(r.getString(R.string.ovulation_date_after_period),
                    DateUtils.formatDateTime(app, zoomedInPeriodEndDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            ToastHelper.showLongToastText(app, warning);
            return false;
        }

        // a future ovulation date must not fall on or after the next period start
        Calendar zoomedOutPeriodStartDate = masterData.nextPeriodStart();
        CalendarUtils.clearTime(zoomedOutPeriodStartDate);

        // this is today
        Calendar now = Calendar.getInstance();
        CalendarUtils.clearTime(now);

        // Rejected only if the date is both in the future and on or after the next period start. A
        // date before the next start always passes, and so does any date up to and including
        // today.
        if (selectedDate.before(zoomedOutPeriodStartDate) || !selectedDate.after(now)) {
            // we are good
        } else {
            Resources r = app.getResources();
            String warning = String.format(r.getString(R.string.ovulation_date_before_next_period),
                    DateUtils.formatDateTime(app, zoomedOutPeriodStartDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            ToastHelper.showLongToastText(app, warning);
            return false;
        }

        // Reached only after both checks pass, so the stored period data changes only for an
        // accepted date.
        masterData.ovulationYear  = selectedYear;
        masterData.ovulationMonth = selectedMonth;
        masterData.ovulationDay   = selectedDay;
        return MasterDataManager.save(app, masterData);
    }
}
