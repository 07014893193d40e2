/*
 * Lets the user pick the start date of the last period with three wheels: month, day, and a year
 * wheel limited to last year and this year. onCreateView records today's date, loads the stored
 * start date with applyDate (falling back to today), and then builds the wheels. When a wheel
 * stops scrolling, the listener reads all three wheels, rebuilds the day range if month or year
 * changed, writes the date into the shared CycleInfo, and calls validateDate. validateDate shows
 * the Next button and one-time toasts for dates in the future or far in the past, and clears a
 * logged period end that no longer fits the start. The host reference is set in onAttach and
 * cleared in onDetach, and day rebuilding depends on it.
 */
package app.setup.wizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SetupActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MonthNameProvider;
import period.ThemeManager;
import period.ToastHelper;
import base.BaseFragment;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import app.ui.CrashLogger;
import androidx.fragment.app.FragmentActivity;

public class PeriodDateFragment extends BaseFragment {
    WheelView wheelMonth;
    WheelView wheelDay;
    WheelView wheelYear;
    /**
     * Today's date, captured in onCreateView; the year wheel is laid out around currentYear.
     */
    int currentYear;
    int currentMonth;
    int currentDay;
    /**
     * Calendar-style month index starting at 0, matching the month wheel position.
     */
    int month;
    int year;
    int day;
    NumericWheelAdapter dayAdapter;
    private CycleInfo periodInfo;
    /**
     * These flags stop a warning toast from repeating while the date stays in the same bad range;
     * they are saved across recreation in onSaveInstanceState.
     */
    private boolean pastWarningShown = false;
    private boolean futureWarningShown = false;
    private FragmentActivity host = null;

    private void saveToInfo() {
        periodInfo.startDay = day;
        periodInfo.startMonth = month;
        periodInfo.startYear = year;
    }

    OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Year wheel index 0 is last year and index 1 is this year. Month uses the raw index,
            // and day index 0 means the 1st.
            year = currentYear - 1 + wheelYear.getCurrentItem();
            month = wheelMonth.getCurrentItem();
            day = wheelDay.getCurrentItem() + 1;


            // Only month or year changes can alter the month length, so a day-wheel scroll skips
            // the rebuild. The rebuild runs before saveToInfo because populateDays may clamp
            // this.day, and the clamped value is what gets saved.
            if (wheel != wheelDay) {
                if (host != null) {
                    populateDays(year, month, day, true, false);
                }
            }
            saveToInfo();
            validateDate(year, month, day);
        }
    };
    private View rootView;
    private TextView backupView;
    private TextView titleView;

    public PeriodDateFragment() {

    }

    public static PeriodDateFragment newInstance() {
        PeriodDateFragment fragment = new PeriodDateFragment();
        return fragment;
    }

    /**
     * Rebuilds the day wheel to hold exactly the days of the given month. Unless force is set, it
     * does nothing when the current adapter already has that many days. A day past the month's end
     * is clamped and stored in this.day; for example, day 31 moving to a 28-day month becomes 28
     * and the wheel lands on index 27.
     */
    private void populateDays(int year, int month, int day, final boolean setFocus, boolean force) {
        // Only the first of the month is needed to ask the calendar for the month's actual maximum
        // day.
        GregorianCalendar fullDate = new GregorianCalendar(year, month, 1, 1, 1);
        int daysInMonth = fullDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (!force) {
            if (dayAdapter != null && dayAdapter.getItemsCount() == daysInMonth) {
                return;
            }
        }
        int newDay = Math.min(daysInMonth, day);
        if (newDay != day) {
            this.day = newDay;
        }
        dayAdapter = new NumericWheelAdapter(host, 1, daysInMonth);
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(butterknife.R.id.text);
        wheelDay.setViewAdapter(dayAdapter);
        wheelDay.setCurrentItem(newDay - 1, setFocus);
    }

    private void applyDate(int year, int month, int day) {
        // Three zeros mean no start date has been stored yet. Today's date is then used and also
        // written back into CycleInfo, so the wizard data is never left empty.
        if ((year == 0) && (month == 0) && (day == 0)) {
            periodInfo.startYear = currentYear;
            this.year = periodInfo.startYear;

            periodInfo.startMonth = currentMonth;
            this.month = periodInfo.startMonth;

            periodInfo.startDay = currentDay;
            this.day = periodInfo.startDay;
        } else {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /**
     * Returns early without building anything if the day wheel is missing or the fragment is
     * detached, because every adapter needs host as its context. Month and day wheels wrap around,
     * while the year wheel does not. Each wheel is positioned before its scroll listener is
     * attached.
     */
    private void setupWheels(View parentView) {
        wheelDay = parentView.findViewById(R.id.wheel_day);
        if (wheelDay == null) {
            return;
        }
        if (host == null) {
            return;
        }

        wheelMonth = parentView.findViewById(R.id.wheel_month);
        wheelYear = parentView.findViewById(R.id.wheel_year);

        wheelMonth.setTintColor(ThemeManager.getPrimaryColor(getActivity()));
        wheelMonth.setCyclic(true);
        wheelMonth.setVisibleItems(3);
        String[] months = MonthNameProvider.getMonthNames();
        AbstractWheelTextAdapter monthAdapter = new ArrayWheelAdapter(host, months);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(butterknife.R.id.text);
        wheelMonth.setViewAdapter(monthAdapter);
        wheelMonth.setCurrentItem(month);
        wheelMonth.addScrollingListener(wheelScrollListener);

        wheelYear.setTintColor(ThemeManager.getPrimaryColor(getActivity()));
        AbstractWheelTextAdapter yearAdapter = new NumericWheelAdapter(host, currentYear - 1, currentYear);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(butterknife.R.id.text);
        wheelYear.setViewAdapter(yearAdapter);
        wheelYear.setVisibleItems(3);
        // Maps the stored year onto the two-entry wheel: currentYear - 1 becomes index 0 and
        // currentYear becomes index 1.
        wheelYear.setCurrentItem(year - currentYear + 1);
        wheelYear.addScrollingListener(wheelScrollListener);

        wheelDay.setTintColor(ThemeManager.getPrimaryColor(getActivity()));
        wheelDay.setCyclic(true);
        wheelDay.setVisibleItems(3);

        // Forced, because no day adapter of the right size may exist yet on first build.
        populateDays(year, month, day, false, true);

        wheelDay.addScrollingListener(wheelScrollListener);
    }

    /**
     * Reapplies the date held in CycleInfo to wheels that already exist, so setupWheels must have
     * run first. The backup notice is shown whenever CycleInfo exists. The day wheel is set again
     * after populateDays because a non-forced call may return without moving it.
     */
    public void restoreFromInfo() {
        if (periodInfo != null) {
            if (backupView != null) {
                backupView.setVisibility(View.VISIBLE);
            }

            applyDate(periodInfo.startYear,
                    periodInfo.startMonth,
                    periodInfo.startDay);

            wheelYear.setCurrentItem(year - currentYear + 1);
            wheelMonth.setCurrentItem(month);
            populateDays(year, month, day, false, false);
            wheelDay.setCurrentItem(day - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        SetupActivity act = (SetupActivity) getActivity();

        periodInfo = act.getWizardData();

        rootView = inflater.inflate(R.layout.date_layout, container, false);

        titleView = rootView.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(R.string.wizard_period_date_label);
        }
        backupView = rootView.findViewById(R.id.data_from_backup);
        if (backupView != null) {
            if (act.isDataFromBackup()) {
                backupView.setVisibility(View.VISIBLE);
            }
        }

        // Today's values must be set before applyDate, which uses them when no date is stored, and
        // before setupWheels, which positions the year wheel from currentYear.
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH);
        currentDay = now.get(Calendar.DAY_OF_MONTH);


        applyDate(periodInfo.startYear,
                periodInfo.startMonth,
                periodInfo.startDay);

        setupWheels(rootView);

        // Restores the toast flags after recreation so a warning already shown is not repeated; a
        // fresh start clears them.
        if (savedInstanceState != null) {
            pastWarningShown = savedInstanceState.getBoolean("pastWarningShown");
            futureWarningShown = savedInstanceState.getBoolean("futureWarningShown");
        } else {
            pastWarningShown = false;
            futureWarningShown = false;
        }

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            host = getActivity();
            periodInfo = ((SetupActivity)host).getWizardData();
        } catch (Exception e) {
            Log.e("PeriodInfoFrg", "onAttach", e);
            CrashLogger.logException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the scroll listener and setupWheels stop building adapters once the fragment
        // has no activity.
        host = null;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putBoolean("pastWarningShown", pastWarningShown);
        outState.putBoolean("futureWarningShown", futureWarningShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * The Next button and toast checks run only while the wizard is on page index 2. The date is
     * built at midnight and compared with the current moment, so today counts as 0 days past and
     * is allowed. daysPast is truncated to whole days; for example, 57 days ago gives 57, which is
     * over 56 and shows the past warning but keeps Next visible. A future date hides Next. Leaving
     * either range resets that range's flag, so its toast can show again later.
     */
    public void validateDate(int year, int month, int day) {
        SetupActivity act = (SetupActivity)getActivity();
        if (act != null && act.getCurrentPageIndex() == 2) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(year, month, day);
            Calendar currentDate = Calendar.getInstance();
            long daysPast = (currentDate.getTimeInMillis() - date.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            if (daysPast > 56) {
                act.setNextButtonVisibility(View.VISIBLE);
                if (!pastWarningShown) {
                    pastWarningShown = true;
                    ToastHelper.showShortToast(PeriodApp.getInstance(), R.string.period_date_too_far_in_the_past);
                }
                futureWarningShown = false;
            } else {
                if (currentDate.getTimeInMillis() < date.getTimeInMillis()) {
                    act.setNextButtonVisibility(View.GONE);
                    if (!futureWarningShown) {
                        futureWarningShown = true;
                        ToastHelper.showShortToast(PeriodApp.getInstance(), R.string.period_date_invalid);
                    }
                    pastWarningShown = false;
                } else {
                    act.setNextButtonVisibility(View.VISIBLE);
                    pastWarningShown = false;
                    futureWarningShown = false;
                }
            }
        }

        if (periodInfo != null) {
            // reset the logged period end if it is before, on, or more than 8 days from the start date
            if (periodInfo.isPeriodLogged()) {
                final Calendar saveStart = periodInfo.getStartDate();
                CalendarUtils.setStartOfDay(saveStart);
                final Calendar saveEnd = periodInfo.getPeriodEnd();
                CalendarUtils.setStartOfDay(saveEnd);
                // Each end date is compared at start of day. An end that falls before the start,
                // on the same day, or more than 8 days away in either direction is zeroed.
                if (saveEnd.before(saveStart)
                        || CalendarUtils.isSameDay(saveStart, saveEnd)
                        || Math.abs(CalendarUtils.daysBetween(saveEnd, saveStart)) > 8) {
                    periodInfo.loggedPeriodYear = 0;
                    periodInfo.loggedPeriodMonth = 0;
                    periodInfo.loggedPeriodDay = 0;
                }
            }
        }
    }
}
