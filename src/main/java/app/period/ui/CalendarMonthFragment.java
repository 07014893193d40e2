/*
 * Shows one month in a MonthCalendarView, filled from a PeriodRecordLoader with loader id 101
 * keyed by year and month. onCreate reads month, year and the temperature flag from the arguments,
 * falling back to the current month. onCreateView builds the weekday labels, title and month view.
 * onActivityCreated posts the first load, and onLoadFinished pushes period, fertile, ovulation and
 * per-day records into the view. onPillResult and onResume restart the loader to refresh. Day taps
 * open SettingsDialogActivity for temperature entry when temperatures are shown.
 */
package app.period.ui;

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

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.MonthCalendarView;

import period.CalendarUtils;
import period.DateFormatUtils;
import period.LocaleUtils;
import period.PeriodData;
import period.PeriodMasterData;
import period.PeriodRecordLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarMonthFragment extends Fragment implements LoaderManager.LoaderCallbacks<PeriodData>, PillIntentListener, MonthCalendarView.DayTapListener
{
    /**
     * Reassigned in onLoadFinished from the current view, so it follows the view the fragment
     * currently shows.
     */
    MonthCalendarView monthView;
    /**
     * Month uses Calendar.MONTH numbering, where 0 is January. Month and year both 0 is treated as
     * "not given" in onCreate.
     */
    private int month = 0;
    private int year = 0;
    private boolean showTemperature = false;
    private MonthListener listener = null;
    /**
     * Keyed by day of month; onDayTapped looks records up by the tapped day.
     */
    private SparseArray<DayRecord> dailyRecords = null;
    /**
     * The last loader result. onResume reads its start date to decide whether to reload.
     */
    private PeriodData loadedData = null;
    private LinearLayout dayNamesHolder;

    /**
     * Leaves out temperature_key, so onCreate reads it as false and temperatures stay hidden.
     */
    public static CalendarMonthFragment newInstance(int month, int year)
    {
        Bundle args = new Bundle();
        args.putInt("month_key", month);
        args.putInt("year_key", year);
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CalendarMonthFragment newInstanceWithTemperature(int month, int year, boolean showTemperature)
    {
        Bundle args = new Bundle();
        args.putInt("month_key", month);
        args.putInt("year_key", year);
        args.putBoolean("temperature_key", showTemperature);
        CalendarMonthFragment fragment = new CalendarMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The isAdded guard is needed because getLoaderManager needs an attached fragment. initLoader
     * reuses an existing loader 101 and its data instead of reloading; onPillResult uses
     * restartLoader when fresh data is needed.
     */
    private void requestData()
    {
        if (!isAdded())
        {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("year_key", year);
        args.putInt("month_key", month);

        LoaderManager loaderManager = getLoaderManager();
        loaderManager.initLoader(101, args, this);
    }

    /**
     * Does nothing unless temperatures are shown. It starts from the loaded record for that day or
     * a blank DayRecord for the tapped date, so the dialog always gets a date and a current
     * temperature value. startActivityForResult is called on the activity, so request 1004 returns
     * to the activity's result handling, not to this fragment.
     */
    @Override
    public void onDayTapped(int year, int month, int day)
    {
        ComponentActivity activity = getActivity();
        if(activity == null || !showTemperature)
        {
            return;
        }

        DayRecord dayRecord = null;
        if (dailyRecords != null)
        {
           dayRecord = dailyRecords.get(day);
        }
        if (dayRecord == null)
        {
            dayRecord = new DayRecord(year, month, day);
        }
        Intent intent  = new Intent(activity,SettingsDialogActivity.class);
        intent.putExtra("fragment_key", "EnterTempFragment");
        intent.putExtra("temperature_value_key", dayRecord.temperature);
        intent.putExtra("temperature_day_key", dayRecord.day);
        intent.putExtra("temperature_month_key", dayRecord.month);
        intent.putExtra("temperature_year_key", dayRecord.year);

        activity.startActivityForResult(intent, 1004);

    }

    /**
     * restartLoader drops the previous result and loads again with the same year and month. The
     * intent is then forwarded to the month view. onResume calls this with null just to force a
     * reload.
     */
    @Override
    public void onPillResult(Intent intent)
    {
        if(!isAdded())
        {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("year_key", year);
        args.putInt("month_key", month);

        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(101, args, this);

        if(monthView != null)
        {
            monthView.sendCommandIntent(intent);
        }
    }

    @Override
    public Loader<PeriodData> onCreateLoader(int loaderId, Bundle args)
    {
        // Without both keys no loader is created, and null is returned.
        if(args != null && args.containsKey("year_key") && args.containsKey("month_key"))
        {
            int year = args.getInt("year_key");
            int month = args.getInt("month_key");
            return new PeriodRecordLoader(getActivity(), year, month);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The Handler binds to the calling thread's looper. Posting defers requestData until this
        // lifecycle callback has returned, and requestData still checks isAdded when it runs.
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                startLoading(CalendarMonthFragment.this);
            }
        };

        handler.post(runnable);
    }

    static void startLoading(CalendarMonthFragment obj)
    {
        obj.requestData();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The listener stays null when the host activity does not implement MonthListener.
        if(activity instanceof MonthListener)
        {
            listener = (MonthListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments != null)
        {
            month = arguments.getInt("month_key");
            year = arguments.getInt("year_key");
            boolean showTemperature = arguments.getBoolean("temperature_key", false);
            this.showTemperature = showTemperature;
        }

        // Only a missing or all-zero argument pair lands here, since month 0 is a valid January.
        // The fallback month never shows temperatures.
        if(month == 0 && year == 0)
        {
            // Fall back to the current month when no month or year was passed in
            Calendar calendar = Calendar.getInstance();
            CalendarUtils.normalize(calendar);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            this.showTemperature = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.month_layout, container, false);

        dayNamesHolder= contentView.findViewById(R.id.day_names_placeholder);
        if (dayNamesHolder != null)
        {
            Calendar cal = Calendar.getInstance();
            PeriodMasterData masterData = PeriodMasterData.get(getContext());
            int firstWeekDay = masterData.firstDayOfWeek;
            // A stored firstDayOfWeek of 0 means no preference, so the calendar's locale default
            // is used.
            if (firstWeekDay == 0)
            {
                firstWeekDay = cal.getFirstDayOfWeek();
            }
            // Expects the holder to have seven AppCompatTextView children. DAY_OF_WEEK values past
            // 7 rely on Calendar's lenient default wrapping into the next week. For example, with
            // Monday (2) as the first day, i = 6 gives 8, which is labelled as Sunday.
            for(int i = 0; i < 7; i++)
            {
                cal.set(Calendar.DAY_OF_WEEK, firstWeekDay+ i);
                AppCompatTextView dayLabel = (AppCompatTextView) dayNamesHolder.getChildAt(i);
                Locale currentLocale;
                // The app-chosen locale is used only on API 24 and up when one is set; otherwise
                // the system default names the days.
                if (Build.VERSION.SDK_INT >= 24 && LocaleUtils.hasAppLocale())
                {
                    currentLocale = LocaleUtils.getAppLocale();
                }
                else
                {
                    currentLocale = Locale.getDefault();
                }
                String dm = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale);
                dayLabel.setText(dm);
            }
        }

        AppCompatTextView title = contentView.findViewById(R.id.title);
        if(title != null)
        {
            // The calendar starts on day 1, so setting the month cannot roll over. From a day 31,
            // setting February would move into March.
            Calendar cal = new GregorianCalendar(2001,0,1);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            if(LocaleUtils.useCustomMonthFormat())
            {
                title.setText(DateFormatUtils.formatMonthYear(cal));
            }
            else
            {
                title.setText(DateFormatUtils.getMonthYearFormat(getResources()).format(cal.getTime()));
            }
        }

        // Configures the month view with the fragment's year, month and temperature flag, and
        // routes taps back to onDayTapped.
        monthView = contentView.findViewById(R.id.month_view);
        monthView.setYearMonth(year, month);
        monthView.setBorders(false);
        monthView.setTextFactor(0.5f);
        monthView.setTapListener(this);
        monthView.setShowTemperature(showTemperature);
        monthView.setTextSize(R.dimen.abc_text_size_body_1_material);
        monthView.setTempTextSize(R.dimen.temperature_text);

        return contentView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        // When the loaded data's start date is no longer today, the fragment reloads through
        // onPillResult(null). This way data from an earlier day is refreshed when the screen
        // returns.
        Calendar today = Calendar.getInstance();
        if(loadedData != null)
        {
            if(loadedData != null)
            {
                Calendar startDate = loadedData.getStartDate();
                if(!CalendarUtils.isSameDay(startDate, today))
                {
                    onPillResult(null);
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns true when the back press was used to collapse the month view's command area, and
     * false to let the caller handle it.
     */
    public boolean handleBackPress()
    {
        if(monthView != null && monthView.isCommandsExpanded())
        {
            monthView.hideCommands();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onLoadFinished(Loader<PeriodData> loader, PeriodData data)
    {
        boolean needsUpdate = false;
        loadedData = data;

        boolean isValid = data.isValid();
        ArrayList<PeriodRecord> periods = data.getPeriods();
        // The period, fertile and ovulation arrays are indexed by month. Only the entry for this
        // fragment's month is passed to the view.
        SparseArray<ArrayList<Integer>> periodDayArrays = data.getPeriodDays();
        SparseArray<ArrayList<Integer>> fertileDayArrays = data.getFertileDays();
        SparseArray<ArrayList<Integer>> ovulationDayArrays = data.getOvulationDays();
        dailyRecords = data.getDayRecords();

        View view = getView();
        if(view != null)
        {
            monthView = view.findViewById(R.id.month_view);
        }

        // Marks are set only for valid data with at least one period, and only when period or
        // fertile days exist for this month. Otherwise the view keeps its earlier marks.
        if(isValid && periods != null && periods.size() > 0)
        {
            if(monthView != null)
            {
                ArrayList<Integer> periodDays = null;
                ArrayList<Integer> fertileDays = null;
                ArrayList<Integer> ovulationDays = null;

                if(periodDayArrays != null)
                {
                    periodDays = periodDayArrays.get(this.month);
                }

                if(fertileDayArrays != null)
                {
                    fertileDays = fertileDayArrays.get(this.month);
                }

                if(ovulationDayArrays != null)
                {
                    ovulationDays = ovulationDayArrays.get(this.month);
                }

                if(periodDays != null || fertileDays != null)
                {
                    monthView.setMarkedDays(periodDays, fertileDays, ovulationDays);
                    needsUpdate = true;
                }
            }
        }

        if(monthView != null)
        {
            // Daily records are always replaced. A redraw is requested when new records exist or
            // when records that were shown are now gone. Example: old records present and new null
            // means redraw to clear them.
            SparseArray<DayRecord> oldRecords = monthView.getDailyRecords();
            monthView.setDailyRecords(dailyRecords);

            if((dailyRecords != null && dailyRecords.size() > 0) || (oldRecords != null && dailyRecords == null))
            {
               needsUpdate = true;
            }

            if(needsUpdate)
            {
                // postInvalidate requests a redraw of the month view.
                monthView.postInvalidate();
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<PeriodData> loader)
    {
        // The loader's data is no longer valid after a reset, so the cached references are
        // cleared.
        dailyRecords = null;
        loadedData = null;
    }
}
