/*
 * Shows one month as a calendar grid with a localized title and weekday header, and fills it with
 * cycle markings that are loaded asynchronously. Month, year and a temperature flag come from the
 * arguments, or from today when month and year are both 0. After the activity is created, a posted
 * runnable starts loader 101, a PeriodRecordLoader for that month; onLoadFinished passes the
 * resulting CycleState to updateCalendar, which pushes period, ovulation, fertile and daily-record
 * data into the MonthCalendarView. onDataChanged restarts the same loader, and so does onResume
 * when the loaded data belongs to another day. Day taps open a temperature entry screen when
 * temperatures are shown.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.CycleState;
import app.period.DateFormatUtils;
import app.period.LocaleUtils;
import app.period.PeriodRecordLoader;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.view.MonthCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks, CardFragment, MonthCalendarView.OnDayTapListener
{
    /**
     * Month and year are sent as loader arguments, and month is also the key into the per-month
     * SparseArrays; when taken from today, month uses Calendar.MONTH numbering.
     */
    private int month = 0;
    private int year = 0;
    private boolean showTemperature = false;
    /**
     * Set only when the attaching activity implements PillCardHost; otherwise it stays null.
     */
    private PillCardHost host = null;
    /**
     * Day-keyed records from the last load, read by onDayTapped and cleared when the loader
     * resets.
     */
    private SparseArray dailyRecords = null;
    MonthCalendarView monthView;
    /**
     * The last loaded state, kept so onResume can compare its reference date with today.
     */
    private CycleState monthData = null;
    private LinearLayout dayNamesRow;

    /**
     * The arguments are read back in onCreate; the temperature flag turns on temperature display
     * in the month view and the tap-to-enter screen.
     */
    public static MonthFragment newInstanceWithTemperature(int month, int year, boolean showTemperature)
    {
        Bundle args = new Bundle();
        args.putInt("month_key", month);
        args.putInt("year_key", year);
        args.putBoolean("temperature_key", showTemperature);
        MonthFragment fragment = new MonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initLoader()
    {
        // Skipped when the fragment is not added, since the loader manager needs an attached
        // fragment. Id 101 must match the restartLoader call in onDataChanged so that a restart
        // replaces this loader; initLoader reuses an existing loader with that id instead of
        // creating a new one.
        if(isAdded())
        {
            final Bundle args = new Bundle();
            args.putInt("year_key", year);
            args.putInt("month_key", month);
            getLoaderManager().initLoader(101, args, this);
        }
    }

    /**
     * Static entry point used by the runnable posted in onActivityCreated.
     */
    static void startLoader(MonthFragment fragment)
    {
        fragment.initLoader();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static MonthFragment newInstance(final int month, int year)
    {
        Bundle args = new Bundle();
        args.putInt("month_key", month);
        args.putInt("year_key", year);
        MonthFragment fragment = new MonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pushes this month's marks and daily records from the loaded CycleState into the month view,
     * and invalidates only when something visible may have changed. The view is looked up again
     * from getView, so the data goes to the current view and not to an older reference.
     */
    public void updateCalendar(Loader loader, CycleState data)
    {
        monthData = data;
        boolean hasData = data.isEnabled();
        ArrayList calendarData = data.getCycleDates();
        SparseArray periodDays = data.getPeriodDays();
        SparseArray ovulationDays = data.getOvulationDays();
        SparseArray fertileDays = data.getFertileDays();
        dailyRecords = data.getDailyEvents();
        boolean needUpdate = false;

        View view = getView();
        if(view != null)
        {
            monthView = view.findViewById(R.id.month_view);
        }

        // Markings need the cycle enabled and at least one cycle date; each SparseArray maps this
        // month to its own list of Integers.
        if (hasData && calendarData != null && calendarData.size() > 0 && monthView != null)
        {
            // monthView calendar data

            ArrayList<Integer> periodsForMonth = null;
            ArrayList<Integer> ovulationsForMonth = null;
            ArrayList<Integer> fertileDaysForMonth = null;

            if (periodDays != null)
            {
                periodsForMonth = (ArrayList<Integer>) periodDays.get(month);
            }

            if (ovulationDays != null)
            {
                ovulationsForMonth = (ArrayList<Integer>) ovulationDays.get(month);
            }

            if (fertileDays != null)
            {
                fertileDaysForMonth = (ArrayList<Integer>) fertileDays.get(month);
            }

            // Fertile days alone do not call setMarkedDays; the month needs a period list or an
            // ovulation list.
            if(periodsForMonth != null || ovulationsForMonth != null)
            {
                monthView.setMarkedDays(periodsForMonth, ovulationsForMonth, fertileDaysForMonth);
                needUpdate = true;
            }
        }

        if(monthView != null)
        {
            SparseArray<DayRecord> oldRecords = monthView.getDailyRecords();
            monthView.setDailyRecords(dailyRecords);
            // Redraw when new records exist, when records were there before and are now null, or
            // when marks changed. For example, an empty but non-null new SparseArray with no mark
            // change skips the redraw. postInvalidate may be called off the UI thread.
            if( (dailyRecords != null && dailyRecords.size() > 0) || (oldRecords!= null && dailyRecords == null) || needUpdate )
            {
                monthView.postInvalidate();
            }
        }
    }


    @Override
    public void onDayTapped(final int year, final int month, final int day)
    {
        final Activity activity = getActivity();
        // Does nothing unless the fragment has an activity and temperatures are shown.
        if(activity != null && showTemperature)
        {
            DayRecord record = null;
            if(dailyRecords != null)
            {
                // Records are looked up by the tapped day; when none is found, a fresh
                // DayRecord is built for the tapped day.
                record = (DayRecord)dailyRecords.get(day);
            }

            if(record == null)
            {
                record = new DayRecord(year, month, day);
            }

            // The record's temperature and date go to SettingsDialogActivity with
            // EnterTempFragment selected; the result returns to the activity under request code
            // 1004.
            Intent intent = new Intent(activity, SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "EnterTempFragment");
            intent.putExtra("temperature_value_key", record.temperature);
            intent.putExtra("temperature_day_key", record.day);
            intent.putExtra("temperature_month_key", record.month);
            intent.putExtra("temperature_year_key", record.year);
            activity.startActivityForResult(intent, 1004);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Drops the references to loader data once the loader resets, so stale records are not
        // read after that.
        dailyRecords = null;
        monthData = null;
    }

    @Override
    public void onDataChanged(final Intent intent)
    {
        // Unlike initLoader, restartLoader discards any existing loader with id 101 and loads
        // again. The intent is then forwarded to the month view; it is null when the call comes
        // from onResume.
        if(isAdded())
        {
            final Bundle args = new Bundle();
            args.putInt("year_key", year);
            args.putInt("month_key", month);
            getLoaderManager().restartLoader(101, args, this);
            if(monthView != null)
            {
                monthView.forwardIntent(intent);
            }
        }
    }


    @Override
    public Loader onCreateLoader(int i, Bundle bundle)
    {
        // Returns null when year or month is missing; both callers in this class put both keys in.
        if(bundle != null && bundle.containsKey("year_key") && bundle.containsKey("month_key"))
        {
            int requestYear = bundle.getInt("year_key");
            int requestMonth = bundle.getInt("month_key");
            return new PeriodRecordLoader(getActivity(), requestYear, requestMonth);
        }
        return null;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The loader start is deferred to a later pass of this thread's looper; initLoader
        // rechecks isAdded because the fragment may detach before the runnable runs.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override public void run() { MonthFragment.startLoader(MonthFragment.this); }
        });
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        if(activity instanceof PillCardHost)
        {
            host = (PillCardHost)activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if(args != null)
        {
            month = args.getInt("month_key");
            year = args.getInt("year_key");
            showTemperature = args.getBoolean("temperature_key", false);
        }

        // Both values at zero counts as having no usable arguments, so today's month and year are
        // used and temperatures are turned off; month 0 with year 0 passed in arguments also lands
        // here.
        if(month == 0 && year == 0)
        {
            final Calendar calendar = Calendar.getInstance();
            CalendarUtils.setStartOfDay(calendar);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            showTemperature = false;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.month_layout, container, false);

        dayNamesRow = view.findViewById(R.id.day_names_placeholder);
        if(dayNamesRow != null)
        {
            Calendar cal = Calendar.getInstance();
            int tempFirstDay = CycleInfo.getInstance(getContext()).extraValue;
            // The header starts at CycleInfo's extraValue when it is nonzero, otherwise at the
            // locale's first day of the week.
            if(tempFirstDay == 0)
            {
                tempFirstDay = cal.getFirstDayOfWeek();
            }

            for (int i = 0; i < 7; i++)
            {
                // First day plus i can exceed 7, and the lenient Calendar wraps it: with first day
                // 2 (Monday) and i = 6, the value 8 resolves to the next Sunday (1).
                cal.set(Calendar.DAY_OF_WEEK, tempFirstDay + i);
                // The placeholder row must hold at least seven children, each an
                // AppCompatTextView.
                TextView dayNameTextView = (AppCompatTextView) dayNamesRow.getChildAt(i);
                dayNameTextView.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && LocaleUtils.isPortugal() ? LocaleUtils.getBrazilLocale() : Locale.getDefault()));
            }

        }

        AppCompatTextView title = view.findViewById(R.id.title);
        if(title != null)
        {
            // Day 1 is fixed before year and month are set so the date stays valid; a calendar
            // left on the 31st and switched to a 30-day month would roll into the following month.
            Calendar monthCal = new GregorianCalendar(2001, Calendar.JANUARY, 1);
            monthCal.set(Calendar.YEAR, year);
            monthCal.set(Calendar.MONTH, month);
            if(LocaleUtils.isRussian())
            {
                String titleString = DateFormatUtils.formatMonthYear(monthCal);
                title.setText(titleString);
            }
            else
            {
                SimpleDateFormat titleFormat = DateFormatUtils.getMonthYearFormat(getResources());
                title.setText(titleFormat.format(monthCal.getTime()));
            }
        }

        // Unlike the title and header, month_view is assumed to be present; it gets this
        // fragment's month and this fragment as its tap listener.
        monthView = view.findViewById(R.id.month_view);
        monthView.setDisplayedMonth(year, month);
        monthView.setBorders(false);
        monthView.setTextFactor(0.5f);
        monthView.setTapListener(this);
        monthView.setShowTemperature(showTemperature);
        monthView.setTextSize(R.dimen.abc_text_size_body_1_material);
        monthView.setTempTextSize(R.dimen.temperature_text);

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        Calendar today = Calendar.getInstance();
        // Reload when the loaded data was computed for a different day
        if(monthData != null && CalendarUtils.isSameDay(monthData.getReferenceDate(), today) == false)
        {
            // With a null intent nothing is forwarded to the month view, but the loader still
            // restarts.
            onDataChanged(null);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o)
    {
        // The result is cast to CycleState, so loader 101 must produce one.
        updateCalendar(loader, (CycleState)o);
    }

    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);
    }


    /**
     * Returns true when the back press was used to collapse an expanded month view, and false when
     * the caller should handle it.
     */
    public boolean handleBackPressed()
    {
        boolean resetPillView = false;
        if(monthView != null)
        {
            boolean expanded = monthView.isExpanded();
            if(expanded)
            {
                monthView.hideCommands();
                resetPillView = true;
            }
        }
        return resetPillView;
    }
}
