/*
 * Shows a page where the user picks a period start date on three wheels (month, day and year),
 * then checks that date and hands it to a headless SavePeriodFragment. onCreateView sets the
 * selected date from today or from saved state, shows it as text, and calls initWheels to build
 * the wheel adapters. scrollListener copies every wheel change back into selectedYear,
 * selectedMonth and selectedDay. It rebuilds the day wheel whenever the month length changes.
 * save() rejects days after today, and then requires the date to be strictly after the stored
 * cycle start for a new period, or strictly before it when the previousPeriod argument is set.
 * Failures sent to onDayChanged are shown as toasts.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MonthNameProvider;
import app.period.ui.SavePeriodFragment;
import period.ThemeManager;
import period.ToastHelper;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

public class PeriodStartedFragment extends Fragment implements SettingsPage,
        DayChangeListener {
    
    /**
     * Set in onAttach and cleared in onDetach. It is the context for the wheel adapters and the
     * source of the fragment manager in save(). scrollListener skips rebuilding the day wheel
     * while it is null.
     */
    private FragmentActivity hostActivity = null;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView yearWheel;
    /**
     * Today's date, read each time the view is created. currentYear anchors the two-entry year
     * wheel. currentMonth and currentDay only supply the starting selection.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Calendar-style values: the month is 0-based and the day is 1-based. They survive recreation
     * through onSaveInstanceState.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Setting this to null makes updateDayWheel rebuild the adapter even if the day count has not
     * changed.
     */
    private NumericWheelAdapter dayAdapter;
    private TextView descriptionView = null;

    private final static String PREVIOUS_PERIOD_KEY = "previous_period_key";
    /**
     * Read from the arguments in onCreate. When true, save() adds an earlier period instead of
     * starting a new one, and the date check runs in the opposite direction.
     */
    private boolean previousPeriod = false;

    /**
     * Stores the flag in the fragment arguments so that it is restored when the system recreates
     * the fragment.
     */
    public static PeriodStartedFragment newInstance(boolean previousPeriod) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PREVIOUS_PERIOD_KEY, previousPeriod);
        PeriodStartedFragment ret = new PeriodStartedFragment();
        ret.setArguments(bundle);
        return ret;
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
        // The result depends on the custom-lengths setting at the time of each call: {0, 1} when
        // it is on, otherwise {0}.
        CycleInfo info = CycleInfo.getInstance(PeriodApp.getInstance());
        if(info.useCustomLengths)
        {
            return new int[] {0, 1};
        }
        else
        {
            return new int[] {0};
        }

    }

    @Override
    public void onDayChanged(Boolean success, int newDay, int errorStringId) {
        // A null success counts as a failure because Boolean.TRUE.equals(null) is false. newDay is
        // not used here.
        if(!Boolean.TRUE.equals(success))
        {
            // A positive errorStringId selects a specific message; zero or a negative value falls
            // back to the generic start error.
            if (errorStringId > 0) {
                ToastHelper.showShortToast(PeriodApp.getInstance(), errorStringId);
            } else {
                ToastHelper.showShortToast(PeriodApp.getInstance(), R.string.error_starting_period);
            }
        }
    }


    /**
     * Fits the day wheel to the length of the given month. The calendar is set to the 1st so that
     * a large day cannot roll it into the next month. If the current adapter already has maxDays
     * items, the method returns at once and leaves the wheel and selectedDay as they are. For
     * example, moving from Jan 31 to Feb in a non-leap year gives maxDays 28, so selectedDay
     * becomes 28 and the wheel shows index 27. Moving from January to March (31 days each) changes
     * nothing.
     */
    private void updateDayWheel(int year, int month, int day, boolean animate) {
        Calendar cal = new GregorianCalendar(year, month, 1, 1, 1);
        int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayAdapter != null) {
            if (dayAdapter.getItemsCount() == maxDays)
            {
                // No change so do nothing
                return;
            }
        }
        // Clamps the day to the new month length so the wheel index stays in range.
        int correctedDay = Math.min(maxDays, day);
        if (correctedDay != day) {
            selectedDay = correctedDay;
        }
        dayAdapter = new NumericWheelAdapter(hostActivity, 1, maxDays);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(butterknife.R.id.text);
        dayWheel.setViewAdapter(dayAdapter);
        // The adapter starts at 1, so day d sits at index d - 1.
        dayWheel.setCurrentItem(correctedDay - 1, animate);
    }

    /**
     * Reads all three wheels on every change rather than just the one that moved, so the three
     * selected fields always match together.
     */
    OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        /**
         * Updates day picker values on change
         */
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Year index 0 maps to currentYear - 1 and index 1 maps to currentYear, matching the
            // adapter built in initWheels.
            selectedYear = currentYear - 1 + yearWheel.getCurrentItem();
            selectedMonth = monthWheel.getCurrentItem();
            selectedDay = dayWheel.getCurrentItem() + 1;

            // Moving the day wheel cannot change the month length, so only month or year changes
            // rebuild it. The rebuild may clamp selectedDay before the text is refreshed.
            if (wheel != dayWheel) {
                if(hostActivity != null)
                {
                    updateDayWheel(selectedYear, selectedMonth, selectedDay, true);
                }
            }

            updateDateText();
        }
    };

    /**
     * Formats the selection in the device locale with weekday, date and year. The calendar keeps
     * the current time of day, because only year, month and day are set. Nothing happens before
     * the description view exists.
     */
    private void updateDateText() {
        if (descriptionView != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);
            PeriodApp app = PeriodApp.getInstance();

            // Show weekday, date and year
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_WEEKDAY;

            String dateFormatted = DateUtils.formatDateTime(app, cal.getTimeInMillis(),
                    flags);
            descriptionView.setText(dateFormatted);
        }
    }

    /**
     * Returns before wiring any wheel when the day wheel is not in the layout or the fragment is
     * not attached. The selection fields must already be set, because each wheel is positioned
     * from them.
     */
    public void initWheels(View view) {

        // Day
        dayWheel = view.findViewById(R.id.wheel_day);
        if (dayWheel == null || hostActivity == null) {
            return;
        }

        // Month and year
        monthWheel = view.findViewById(R.id.wheel_month);
        yearWheel = view.findViewById(R.id.wheel_year);

        // Month
        AbstractWheelTextAdapter monthAdapter =
                new ArrayWheelAdapter(hostActivity,
                        MonthNameProvider.getMonthNames());
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(butterknife.R.id.text);
        monthWheel.setTintColor(ThemeManager.getAccentColor(hostActivity));
        monthWheel.setViewAdapter(monthAdapter);
        // Cyclic, so scrolling past December wraps to January without changing the year wheel.
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(3);

        // Set current item
        monthWheel.setCurrentItem(selectedMonth);

        // Now set OnWheelChangedListener
        monthWheel.addChangingListener(scrollListener);

        // Year
        AbstractWheelTextAdapter yearAdapter =
                new NumericWheelAdapter(hostActivity, currentYear - 1, currentYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(butterknife.R.id.text);
        yearWheel.setTintColor(ThemeManager.getAccentColor(hostActivity));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setVisibleItems(3);

        // Set current item
        yearWheel.setCurrentItem(selectedYear - currentYear + 1);
        yearWheel.addChangingListener(scrollListener);


        // Day
        dayWheel.setTintColor(ThemeManager.getAccentColor(hostActivity));
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);

        // A previous view may have left an adapter with the same day count, which would make
        // updateDayWheel return early without setting the new wheel's adapter.
        dayAdapter = null;
        updateDayWheel(selectedYear, selectedMonth, selectedDay, false);

        // Now set OnWheelChangedListener
        dayWheel.addChangingListener(scrollListener);


    }

    /**
     * Returns false on every path: after a validation toast, and also after starting the save. The
     * stored result is produced by SavePeriodFragment.
     */
    @Override
    public boolean save() {
        Context context = PeriodApp.getInstance();
        Calendar cal = Calendar.getInstance();
        // Only the date fields are set, so the time of day is the current one. That keeps the
        // future check below consistent with now.
        cal.set(selectedYear, selectedMonth, selectedDay);

        Calendar now = Calendar.getInstance();
        // A date later today compares as after now, so the same-day test lets today through and
        // only later days are rejected.
        if (cal.after(now) && !(CalendarUtils.isSameDay(now, cal))) {
            ToastHelper.showShortToast(context, R.string.period_start_date_in_future);
            return false;
        }

        CycleInfo cycleInfo = CycleInfo.getInstance(context);
        Calendar oldStartDate = cycleInfo.getStartDate();
        if(!previousPeriod) {
            // A new period must begin strictly after the stored start day. Earlier days and the
            // same day are both refused.
            if (oldStartDate.after(cal) || (CalendarUtils.isSameDay(cal, oldStartDate))) {
                // Can not start a new period before or on the old one
                String pattern = context.getResources().getString(R.string.period_start_date_invalid);
                String dateFormatted = DateUtils.formatDateTime(context,
                        oldStartDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                // The formatted old start date is substituted into the resource pattern so the
                // toast names the conflicting date.
                String msg = String.format(pattern, dateFormatted);
                ToastHelper.showShortToastText(context, msg);
                return false;
            }
        } else {
            // An added earlier period must lie strictly before the stored start day.
            if (oldStartDate.before(cal) || (CalendarUtils.isSameDay(cal, oldStartDate))) {
                // previous period needs to be BEFORE the current one
                String pattern = context.getResources().getString(R.string.cycle_start_date_invalid);
                String dateFormatted = DateUtils.formatDateTime(context,
                        oldStartDate.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                String msg = String.format(pattern, dateFormatted);
                ToastHelper.showShortToastText(context, msg);
                return false;
            }
        }

        // Requires an attached host. hostActivity is null after onDetach.
        FragmentManager fm = hostActivity.getSupportFragmentManager();

        try {

            ProgressDialogFragment
                    progressDialog = ProgressDialogFragment.newInstance(
                    ProgressDialog.STYLE_SPINNER,
                    R.string.please_wait, false);
            progressDialog.show(fm,
                    "save_progress_dialog");
        } catch (Exception ex) {
            // A failure to show the dialog is only logged, and the save continues without it.
            Log.e("PeriodStartedFragment", "saveData - progress", ex);
        }

        // The save is done by a headless fragment
        SavePeriodFragment saveTaskFragment =
                (SavePeriodFragment) fm
                        .findFragmentByTag("SaveTaskFragment");
        if (saveTaskFragment == null) {
            saveTaskFragment = new SavePeriodFragment();

            FragmentTransaction fragmentTransaction =
                    fm.beginTransaction();
            fragmentTransaction.add(saveTaskFragment, "SaveTaskFragment").commitAllowingStateLoss();
        }
        if(!previousPeriod) {
            // The old start date is passed along with the new one for a new period; an earlier
            // period is added with only its own date.
            saveTaskFragment.saveNewPeriod(cycleInfo, cal,  oldStartDate);
        } else {
            saveTaskFragment.addPeriod(cycleInfo, cal);
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        hostActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, as they do when the fragment is created through newInstance.
        previousPeriod = getArguments().getBoolean(PREVIOUS_PERIOD_KEY, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.period_started_layout, container, false);

        TextView title = ret.findViewById(android.R.id.title);
        title.setText(R.string.period_started_button);

        descriptionView = ret.findViewById(R.id.description);

        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);

        // Saved state takes priority, so a selection made before recreation is kept instead of
        // resetting to today.
        if (savedInstanceState != null) {
            selectedYear = savedInstanceState.getInt("sel_year_key");
            selectedMonth = savedInstanceState.getInt("sel_month_key");
            selectedDay = savedInstanceState.getInt("sel_day_key");

        } else {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }

        // Shows the initial date before the wheels exist. Later updates come from scrollListener.
        updateDateText();

        initWheels(ret);

        return ret;
    }

    @Override
    public void onDetach() {
        // After this, scrollListener stops rebuilding the day wheel and save() cannot reach a
        // fragment manager.
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreateView.
        savedInstanceState.putInt("sel_year_key", selectedYear);
        savedInstanceState.putInt("sel_month_key", selectedMonth);
        savedInstanceState.putInt("sel_day_key", selectedDay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

}
