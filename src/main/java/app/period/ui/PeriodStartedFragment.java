/*
 * Lets the user pick a period start date on three wheels (day, month and year), with the year
 * limited to last year or this year. The wheel listener keeps the selected fields and the date
 * text in step, and rebuilds the day wheel when the month length changes. isReady checks the
 * picked date against today and the stored period start, shows a progress dialog and hands the
 * save to a SaveTaskFragment. The outcome comes back through onTaskResult. The selected date
 * survives recreation through onSaveInstanceState.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import period.CalendarUtils;
import period.MonthNames;
import period.PeriodMasterData;
import period.ThemeManager;
import period.ToastHelper;

public class PeriodStartedFragment extends Fragment implements ResultHandler, SaveCallback {

    private static final String TAG = "PeriodStartedFragment";

    private TextView dateView = null;
    private FragmentActivity host = null;

    /**
     * When true, the picked date is recorded as an earlier period, which must fall before the
     * stored start date. When false, it starts a new period, which must fall after it.
     */
    private boolean previousPeriod = false;
    /**
     * The current* fields hold today's date, read in onCreateView. The selected* fields hold the
     * picked date, with a zero-based month and a one-based day.
     */
    private int currentDay;
    private int currentMonth;
    private int currentYear;
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    private WheelView yearWheel;
    private WheelView monthWheel;

    private WheelView dayWheel;
    /**
     * Kept so setupDayWheel can tell whether the month length changed and the adapter needs
     * rebuilding.
     */
    private NumericWheelAdapter dayAdapter;

    public PeriodStartedFragment() {
        // Required empty public constructor
    }

    public static PeriodStartedFragment newInstance(boolean previousPeriod) {
        final Bundle args = new Bundle();
        args.putBoolean("previous_period_key", previousPeriod);
        final PeriodStartedFragment fragment = new PeriodStartedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {

        // The hosting activity must be a FragmentActivity. It is held until onDetach so the wheels
        // and the save step can reach it.
        host = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are expected to come from newInstance.
        previousPeriod = args.getBoolean("previous_period_key", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.period_started_layout, container, false);

        // Get the title
        TextView titleTv = view.findViewById(android.R.id.title);
        titleTv.setText(R.string.period_started_button);

        // Get the description
        dateView = view.findViewById(R.id.description);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A restored state keeps the user's pick. On a fresh start, or for any key missing from
        // the bundle, the pick defaults to today.
        if(savedInstanceState != null) {
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth = savedInstanceState.getInt("sel_month_key");
            selectedDay = savedInstanceState.getInt("sel_day_key");
        } else {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }

        // The text is drawn before the wheels exist. setupWheels may clamp selectedDay, and the
        // text is only redrawn when a wheel changes.
        updateDateText();
        setupWheels(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sel_year_key", selectedYear);
        outState.putInt("sel_month_key", selectedMonth);
        outState.putInt("sel_day_key", selectedDay);
    }

    @Override
    public int[] getIds() {

        Context periodApp = PeriodApp.getInstance();

        // The array always holds DONE, and holds CANCEL only when automatic calculation is on.
        final int DONE = 0;
        final int CANCEL = 1;
        PeriodMasterData periodMasterData = PeriodMasterData.get(periodApp);
        int[] outArray;
        if(periodMasterData.autoCalculation) {
            outArray = new int[]{DONE, CANCEL};
        } else {
            outArray = new int[]{DONE};
        }
        return outArray;
    }

    @Override
    public boolean isReady() {

        Context context = PeriodApp.getInstance();

        // Start day cannot be in future
        Calendar startDay =  Calendar.getInstance();
        // Only the date is set, so startDay keeps the current time of day from getInstance.
        startDay.set(selectedYear, selectedMonth, selectedDay);

        Calendar today =  Calendar.getInstance();
        // Because both calendars carry a time of day, today's date could compare as after today.
        // The same-day check keeps today allowed and rejects only later days.
        if(startDay.after(today) && !CalendarUtils.isSameDay(today, startDay)) {
            ToastHelper.showLongToast(context, R.string.period_start_date_in_future);
            return false;
        }

        PeriodMasterData periodMasterData = PeriodMasterData.get(context);
        // Start day must be after previous period start day
        Calendar prevPeriodStart = periodMasterData.startDate();
        // For a new period, the start must be strictly after the stored start. The same day is
        // rejected, and the toast shows the stored date.
        if(!previousPeriod) {
            if (prevPeriodStart.after(startDay) || CalendarUtils.isSameDay(startDay, prevPeriodStart)) {
                String message = String.format(context.getResources().getString(R.string.period_start_date_invalid),
                        DateUtils.formatDateTime(context, prevPeriodStart.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showLongToastText(context, message);
                return false;
            }
        } else {
            // Start day must be before previous period start day
            if(prevPeriodStart.before(startDay) || CalendarUtils.isSameDay(startDay, prevPeriodStart)) {
                String message = String.format(context.getResources().getString(R.string.cycle_start_date_invalid),
                        DateUtils.formatDateTime(context, prevPeriodStart.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showLongToastText(context, message);
                return false;
            }
        }

        FragmentManager fragmentManager = host.getSupportFragmentManager();
        String DIALOG_PROGRESS = "save_progress_dialog";
        // A failure to show the progress dialog is only logged, and the save still goes ahead.
        try {
            ProgressDialogFragment pDialog = ProgressDialogFragment.newInstance(
                    0, R.string.please_wait, false);
            pDialog.show(fragmentManager, DIALOG_PROGRESS);
        } catch (Exception e) {
            Log.e(TAG, "saveData - progress", e);
        }
        // The task fragment has no view and is found by tag, so an existing one is reused instead
        // of a second one being added.
        SaveTaskFragment saveTaskFragment = (SaveTaskFragment) fragmentManager.findFragmentByTag("SaveTaskFragment");
        if( saveTaskFragment == null) {

            // Add the subfragment for running the background update task
            saveTaskFragment = new SaveTaskFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(saveTaskFragment, "SaveTaskFragment").commitAllowingStateLoss();
        }
        if(!previousPeriod) {

            saveTaskFragment.saveNewPeriod(periodMasterData, startDay, prevPeriodStart);
        } else {
            saveTaskFragment.addPeriod(periodMasterData, startDay);
        }
        // This returns false even when the save has started. The outcome is reported later through
        // onTaskResult.
        return false;
    }

    @Override
    public void handleResult(Intent data) {

    }

    @Override
    public void onTaskResult(Boolean savedFine, int saveCode, int userMessage) {

        // A positive userMessage is shown as the error text. Zero or a negative value falls back
        // to the generic start-period error.
        if(!savedFine) {
            if(userMessage > 0) {
                ToastHelper.showShortToast(PeriodApp.getInstance(), userMessage);
            } else {
                ToastHelper.showShortToast(PeriodApp.getInstance(), R.string.error_starting_period);
            }
        }
    }

    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Year item 0 is last year and item 1 is this year. The day wheel is zero-based, so
            // day item 30 means the 31st.
            selectedYear = currentYear - 1 + yearWheel.getCurrentItem();
            selectedMonth = monthWheel.getCurrentItem();
            selectedDay = dayWheel.getCurrentItem() + 1;
            // Only a year or month change can alter the month length. For example, moving from
            // January 31 to February in a non-leap year rebuilds the wheel with 28 days and clamps
            // selectedDay to 28.
            if(wheel != dayWheel) {
                if(host != null) {
                    setupDayWheel(selectedYear, selectedMonth, selectedDay, true);
                }
            }
            updateDateText();
        }
    };

    /**
     * The date is shown with the weekday and year. Nothing is shown until onCreateView has found
     * the description view.
     */
    private void updateDateText() {
        if(dateView != null) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(selectedYear, selectedMonth, selectedDay);
            String selectedDateStr = DateUtils.formatDateTime(PeriodApp.getInstance(),
                    selectedDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            dateView.setText(selectedDateStr);
        }
    }

    public void setupWheels(View view) {

        // day
        dayWheel = view.findViewById(R.id.wheel_day);
        // Without the day wheel or a host, no wheel is set up, and the year and month wheels stay
        // unassigned.
        if(dayWheel == null || host == null) {
            return;
        }
        monthWheel = view.findViewById(R.id.wheel_month);
        yearWheel = view.findViewById(R.id.wheel_year);

        // month
        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<String>(host, MonthNames.getMonthNames());
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(butterknife.R.id.text);
        monthWheel.setTintColor(ThemeManager.getAccentColor(host));
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);
        monthWheel.setCurrentItem(selectedMonth);
        monthWheel.addChangingListener(wheelListener);

        // year
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(host, currentYear - 1, currentYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(butterknife.R.id.text);
        yearWheel.setTintColor(ThemeManager.getAccentColor(host));
        yearWheel.setViewAdapter(yearAdapter);

        yearWheel.setVisibleItems(3);
        // Maps the selected year to a wheel index, for example currentYear to 1 and currentYear -
        // 1 to 0.
        yearWheel.setCurrentItem(selectedYear - currentYear + 1);
        yearWheel.addChangingListener(wheelListener);

        // day
        dayWheel.setTintColor(ThemeManager.getAccentColor(host));
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);

        // Clearing the adapter forces setupDayWheel to build it on this first call.
        dayAdapter = null;
        setupDayWheel(selectedYear, selectedMonth, selectedDay, false);
        dayWheel.addChangingListener(wheelListener);

    }

    private void setupDayWheel(int year, int month, int dayToUse, boolean animateIt) {

        // Builds a calendar on the 1st of the given month, so getActualMaximum gives that month's
        // length. For example, February gives 29 in a leap year and 28 otherwise.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1, 1, 1);

        int monLen = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        // When the new month has the same number of days, the adapter, the wheel position and
        // selectedDay are all left as they are.
        if (dayAdapter == null || dayAdapter.getItemsCount() != monLen) {

            int day = dayToUse;
            int dayToSet = Math.min(monLen, day);

            // A day past the end of the month is clamped to the last day and written back to
            // selectedDay. For example, day 31 in a 30-day month becomes 30.
            if(dayToSet != day) {
                selectedDay = dayToSet;
            }

            dayAdapter = new NumericWheelAdapter(host, 1, monLen);
            dayAdapter.setItemResource(R.layout.wheel_text_item);
            dayAdapter.setItemTextResource(butterknife.R.id.text);
            dayWheel.setViewAdapter(dayAdapter);

            // Wheel items are zero-based, so day 30 is item 29.
            dayWheel.setCurrentItem(dayToSet-1, animateIt);
        }
    }
}
