/*
 * Lets the user pick a period end date on three wheels (day, month, year), keeps the pick in
 * selectedYear, selectedMonth and selectedDay, and shows it as formatted text. The year wheel
 * covers only last year and the current year. The month index follows Calendar's 0-based months,
 * and the day wheel is rebuilt when the month length changes. onCreateView sets today's date or
 * the saved pick before calling bindWheels, which needs those fields. save applies the pick to a
 * freshly loaded copy, checks the period end that copy reports against the start date and today,
 * and writes the pick into the shared CycleInfo only if both checks pass.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.MonthNameProvider;
import period.ThemeManager;
import period.ToastHelper;

/**
 * Settings page for picking the period end date.
 */
public class PeriodEndDateFragment extends Fragment implements SettingsPage {

    public static PeriodEndDateFragment newInstance() {
        PeriodEndDateFragment fragment = new PeriodEndDateFragment();
        return fragment;
    }

    private WheelView dayWheel = null;
    private WheelView monthWheel = null;
    private WheelView yearWheel = null;
    private NumericWheelAdapter dayAdapter = null;
    /**
     * Today's date, taken in onCreateView. currentYear anchors the year wheel, where item 0 is
     * currentYear - 1 and item 1 is currentYear.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * The picked date: month is 0-based like Calendar.MONTH, and day is 1-based.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private TextView dateText = null;

    /**
     * Recomputes all three fields from the wheel positions. Example: year item 0, month item 3,
     * day item 0 gives currentYear - 1, April (index 3) and day 1.
     */
    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            selectedYear = currentYear - 1 + yearWheel.getCurrentItem();
            selectedMonth = monthWheel.getCurrentItem();
            selectedDay = dayWheel.getCurrentItem() + 1;

            // if we just updated the year or month, we have to recreate the
            // day wheel
            if (wheel != dayWheel) {
                // try to keep the day if possible
                updateDayWheel(selectedYear, selectedMonth, selectedDay, true);
            }
            updateDateText();
        }
    };

    public PeriodEndDateFragment() {
        // Required empty public constructor
    }

    /**
     * Gets the month length from GregorianCalendar. It returns early when the current adapter
     * already has that many days, so the wheel keeps its position. Otherwise it clamps the day and
     * rebuilds the adapter. Example: day 31 with a change to April (30 days) gives newDay 30 and
     * stores it in selectedDay.
     */
    private void updateDayWheel(int year, int month, int day, boolean animation) {
        GregorianCalendar cal = new GregorianCalendar(year, month, 1, 1, 1);
        int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayAdapter != null && dayAdapter.getItemsCount() == maxDays) {
            return;
        }

        // adjust day
        int newDay = Math.min(maxDays, day);
        // remember the day if it had to be clamped to the month length
        if (newDay != day) {
            selectedDay = newDay;
        }

        dayAdapter = new NumericWheelAdapter(getActivity(), 1, maxDays);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        dayWheel.setViewAdapter(dayAdapter);
        // Wheel items are 0-based and days are 1-based, so day 30 is item 29.
        dayWheel.setCurrentItem((int) (newDay-1), animation);
    }

    /**
     * cal.set changes only year, month and day and keeps the current time of day. The text shows
     * weekday, date and year in the device locale.
     */
    private void updateDateText() {
        if (dateText != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);
            String dateStr = DateUtils.formatDateTime(getActivity(),
                    cal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_WEEKDAY);
            dateText.setText(dateStr);
        }
    }

    /**
     * Needs currentYear and the selected fields already set. Nothing is bound when the layout has
     * no day wheel. Each listener is added after its wheel's first setCurrentItem, so the initial
     * positioning does not run wheelListener.
     */
    public void bindWheels(View view) {
        dayWheel = view.findViewById(R.id.wheel_day);
        if (dayWheel != null) {
            monthWheel = view.findViewById(R.id.wheel_month);
            yearWheel = view.findViewById(R.id.wheel_year);

            ArrayWheelAdapter monthAdapter =
                    new ArrayWheelAdapter(getActivity(),
                            MonthNameProvider.getMonthNames());
            monthAdapter.setItemResource(R.layout.wheel_text_item);
            monthAdapter.setItemTextResource(R.id.text);
            monthWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
            monthWheel.setViewAdapter(monthAdapter);
            monthWheel.setCyclic(true);
            monthWheel.setVisibleItems(3);
            monthWheel.setCurrentItem(selectedMonth);
            monthWheel.addChangingListener(wheelListener);

            NumericWheelAdapter yearAdapter = new NumericWheelAdapter(getActivity(),
                    currentYear - 1,
                    currentYear + 0);
            yearAdapter.setItemResource(R.layout.wheel_text_item);
            yearAdapter.setItemTextResource(R.id.text);
            yearWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setVisibleItems(3);
            // Maps the year to a wheel item: selectedYear equal to currentYear gives item 1, and
            // the year before gives item 0.
            yearWheel.setCurrentItem(selectedYear - currentYear + 1);
            yearWheel.addChangingListener(wheelListener);

            dayWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
            dayWheel.setCyclic(true);
            dayWheel.setVisibleItems(3);
            // Clearing the adapter makes updateDayWheel build a new one, because its early return
            // applies only when an adapter exists.
            dayAdapter = null;
            updateDayWheel(selectedYear, selectedMonth, selectedDay, false);
            dayWheel.addChangingListener(wheelListener);
        }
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
    public String getFragmentTag() {
        return null;
    }

    @Override
    public int[] getRequestCodes() {
        // Returns two codes when the shared settings use custom lengths, and one code otherwise.
        Context ctx = PeriodApp.getInstance();
        CycleInfo s = CycleInfo.getInstance(ctx);
        if (s.useCustomLengths) {
            return new int[] {0, 1};
        }
        return new int[] {0};

    }

    @Override
    public boolean save() {
        // validate the selected period end date and save it
        Context appContext = PeriodApp.getInstance();
        CycleInfo settings = CycleInfo.getInstance(appContext);
        CycleInfo newSettings = MasterDataManager.load(appContext);

        // The start date, set to the start of day so that it compares with the end date by whole
        // days.
        Calendar selectedDate = settings.getStartDate();
        CalendarUtils.setStartOfDay(selectedDate);
        newSettings.loggedPeriodYear = selectedYear;
        newSettings.loggedPeriodMonth = selectedMonth;
        newSettings.loggedPeriodDay = selectedDay;
        Calendar currentPeriodEnd = newSettings.getPeriodEnd();
        CalendarUtils.setStartOfDay(currentPeriodEnd);
        // Rejects an end before the start date. The toast shows the start date, and nothing is
        // saved.
        if (currentPeriodEnd.before(selectedDate)) {
            String content = String.format(
                    appContext.getResources().getString(R.string.period_end_date_invalid),
                    DateUtils.formatDateTime(getActivity(),
                            selectedDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            ToastHelper.showShortToastText(appContext, content);
            return false;
        }

        Calendar today = Calendar.getInstance();
        CalendarUtils.setStartOfDay(today);
        // Rejects a period end after today, again without saving.
        if (currentPeriodEnd.after(today)) {
            ToastHelper.showShortToast(appContext,
                    R.string.period_end_date_in_future);
            return false;
        }


        // The shared instance is changed only after both checks pass. The result of
        // MasterDataManager.save is returned.
        settings.loggedPeriodYear = selectedYear;
        settings.loggedPeriodMonth = selectedMonth;
        settings.loggedPeriodDay = selectedDay;
        return MasterDataManager.save(getActivity(), settings);
    }

    @Override
    public void saveToIntent(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment initialization
        View view = inflater.inflate(R.layout.period_started_layout, container, false);

        TextView titleText = view.findViewById(android.R.id.title);
        titleText.setText(R.string.period_end_button);
        dateText = view.findViewById(R.id.description);
        Calendar today = Calendar.getInstance();
        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        currentDay = today.get(Calendar.DAY_OF_MONTH);

        // Restores the pick from the keys that onSaveInstanceState writes. A new page starts at
        // today's date.
        if (savedInstanceState != null) {
            // restore the saved values
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth = savedInstanceState.getInt("sel_month_key");
            selectedDay = savedInstanceState.getInt("sel_day_key");
        } else {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }
        updateDateText();
        bindWheels(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sel_year_key", selectedYear);
        outState.putInt("sel_month_key", selectedMonth);
        outState.putInt("sel_day_key", selectedDay);
    }
}
