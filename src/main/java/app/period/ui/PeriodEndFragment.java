/*
 * Lets the user pick the end date of the current period on day, month and year wheels, and stores
 * it once it passes validation. onCreateView records today's date, takes the selection from saved
 * state or today, and builds the wheels. scrollListener rereads all three wheels after each
 * change. When the month or year moves, it rebuilds the day wheel so its length fits the month,
 * and it always refreshes the formatted date shown above. isReady rejects an end date before the
 * stored start or after today with a toast; otherwise it writes the date and returns the save
 * result.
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

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;
import period.CalendarUtils;
import period.MasterDataManager;
import period.MonthNames;
import period.PeriodMasterData;
import period.ThemeManager;
import period.ToastHelper;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import adapters.TextWheelAdapter;

public class PeriodEndFragment extends Fragment implements ResultHandler {
    private TextView descriptionView = null;
    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;
    private NumericWheelAdapter dayAdapter;
    /**
     * Month is zero-based as in Calendar and day is 1-based; these three are saved under the
     * "sel_*_key" entries.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    /**
     * Today's date from onCreateView; currentYear anchors the two-item year wheel, where index 0
     * is last year and index 1 this year.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public static PeriodEndFragment newInstance() {
        PeriodEndFragment fragment = new PeriodEndFragment();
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
        View view = inflater.inflate(R.layout.period_started_layout, container, false);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setText(R.string.period_end_button);

        descriptionView = view.findViewById(R.id.description);

        Calendar cc = Calendar.getInstance();
        currentYear = cc.get(Calendar.YEAR);
        currentMonth = cc.get(Calendar.MONTH);
        currentDay = cc.get(Calendar.DAY_OF_MONTH);

        // Saved state restores an unsaved selection; otherwise the wheels start on today.
        if (savedInstanceState != null)
        {
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth = savedInstanceState.getInt("sel_month_key");
            selectedDay = savedInstanceState.getInt("sel_day_key");
        }
        else
        {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }
        updateDescription();
        setupWheels(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sel_year_key", selectedYear);
        outState.putInt("sel_month_key", selectedMonth);
        outState.putInt("sel_day_key", selectedDay);
    }

    @Override
    public boolean isReady() {
        Context context = PeriodApp.getInstance();
        PeriodMasterData masterData = PeriodMasterData.get(context);
        // A separately loaded copy carries the candidate date into periodEnd(), so a rejected date
        // never touches the shared master data.
        PeriodMasterData masterDataTemp = MasterDataManager.load(context);
        Calendar startDate = masterData.startDate();
        // Both dates pass through clearTime before comparing, so an end on the same day as the
        // start is accepted, because before() is false for equal values.
        CalendarUtils.clearTime(startDate);

        // if end date is before the start date, display an error
        masterDataTemp.endYear = selectedYear;
        masterDataTemp.endMonth = selectedMonth;
        masterDataTemp.endDay = selectedDay;
        Calendar endDate = masterDataTemp.periodEnd();
        CalendarUtils.clearTime(endDate);
        // For example, a start on 10 March with an end picked on 8 March is rejected, and the
        // message shows the start date.
        if (endDate.before(startDate)) {
            Resources resources = context.getResources();
            String strFormat = resources.getString(R.string.period_end_date_invalid);
            String strDate = android.text.format.DateUtils.formatDateTime(getActivity(),
                    startDate.getTimeInMillis(),
                    android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
            String str = String.format(strFormat, strDate);
            ToastHelper.showLongToastText(context, str);
            return false;
        }

        // if end date is in the future, ask user for something reasonable
        Calendar todayDate = Calendar.getInstance();
        CalendarUtils.clearTime(todayDate);
        // Ending today is allowed; only a date after today is refused.
        if (endDate.after(todayDate)) {
            ToastHelper.showLongToast(context, R.string.period_end_date_in_future);
            return false;
        }

        // The shared object changes only after both checks pass.
        masterData.endYear = selectedYear;
        masterData.endMonth = selectedMonth;
        masterData.endDay = selectedDay;
        boolean saveResult = MasterDataManager.save(getActivity(), masterData);
        return saveResult;
    }

    @Override
    public int[] getIds() {
        PeriodMasterData currentState = PeriodMasterData.get(PeriodApp.getInstance());
        // With auto calculation on, the array is {0, 1}; otherwise it is {0}.
        if (currentState.autoCalculation) {
            int[] ids = new int[2];
            ids[0] = 0;
            ids[1] = 1;
            return ids;
        } else {
            int[] ids = new int[1];
            ids[0] = 0;
            return ids;
        }
    }

    @Override
    public void handleResult(Intent data) {

    }

    @Override
    public String getKey() {
        return null;
    }

    private void updateDayWheel(int year, int month, int newDay, boolean animated) {
        // getActualMaximum accounts for leap years: February 2024 gives 29 and February 2023 gives
        // 28.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1, 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // number of days hasn't changed. Return
        if (dayAdapter != null) {
            // Same length as the current adapter: the adapter and the wheel position are left as
            // they are.
            if (dayAdapter.getMaxValue() == daysInMonth) {
                return;
            }
        }

        // if new month is shorter than previous and the current day is over the end of month,
        // position view to the last day
        int requestedDay = Math.min(daysInMonth, newDay);
        // Switching from 31 January to February 2023 gives min(28, 31) = 28, so selectedDay is
        // clamped to 28 before the description is refreshed.
        if (requestedDay != newDay)
        {
            selectedDay = requestedDay;
        }
        dayAdapter = new NumericWheelAdapter(getActivity(), 1, daysInMonth);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(butterknife.R.id.text);
        dayWheel.setViewAdapter(dayAdapter);

        // This local hides the currentDay field; the wheel index is the day minus one.
        int currentDay = requestedDay - 1;
        dayWheel.setCurrentItem(currentDay, animated);
    }


    OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Year index 0 gives currentYear - 1 and index 1 gives currentYear.
                selectedYear = (currentYear - 1) + yearWheel.getCurrentItem();
                selectedMonth = monthWheel.getCurrentItem();
                selectedDay = dayWheel.getCurrentItem() + 1;

            // Turning only the day cannot change the month's length, so the day wheel is not
            // rebuilt.
            if (wheel != dayWheel)
            {
                updateDayWheel(selectedYear, selectedMonth, selectedDay, true);
            }
            updateDescription();
        }
    };

    private void updateDescription()
    {
        if (descriptionView != null)
        {
            // Only the date fields are set, so the time of day stays at now; the format shows only
            // the date.
            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);
            long millis = cal.getTimeInMillis();
            String monthString = android.text.format.DateUtils.formatDateTime(getActivity(), millis,
                    android.text.format.DateUtils.FORMAT_SHOW_DATE
                            | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
                            | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
            descriptionView.setText(monthString);
        }
    }

    public void setupWheels(View rootView) {
        dayWheel = rootView.findViewById(R.id.wheel_day);

        // The month and year wheels are looked up only when the day wheel exists in the layout.
        if (dayWheel == null) {
            return;
        }
        monthWheel = rootView.findViewById(R.id.wheel_month);
        yearWheel = rootView.findViewById(R.id.wheel_year);

        // month wheel
        String months[] = MonthNames.getMonthNames();
        TextWheelAdapter oldMonthAdapter = new ArrayWheelAdapter<String>(getActivity(), months);
        oldMonthAdapter.setItemResource(R.layout.wheel_text_item);
        oldMonthAdapter.setItemTextResource(butterknife.R.id.text);
        monthWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
        monthWheel.setViewAdapter(oldMonthAdapter);
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);
        // The month's zero-based number doubles as its index on the cyclic wheel.
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.addChangingListener(scrollListener);

        // year wheel
        TextWheelAdapter oldYearAdapter = new NumericWheelAdapter(getActivity(), currentYear - 1, currentYear);
        oldYearAdapter.setItemResource(R.layout.wheel_text_item);
        oldYearAdapter.setItemTextResource(butterknife.R.id.text);
        yearWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
        yearWheel.setViewAdapter(oldYearAdapter);
        yearWheel.setVisibleItems(3);
        // The current year selects index 1, and last year selects index 0.
        yearWheel.setCurrentItem(selectedYear - currentYear + 1);
        yearWheel.addChangingListener(scrollListener);

        // day wheel
        dayAdapter = null;
        dayWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);
        // Each wheel is positioned before its listener is added, so setting up the wheels does not
        // trigger scrollListener.
        updateDayWheel(selectedYear, selectedMonth, selectedDay, false);
        dayWheel.addChangingListener(scrollListener);
    }
}
