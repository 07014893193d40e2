/*
 * Lets the user edit one cycle's start day and period end day on two date pickers. The choices are
 * kept in a working CycleInfo that is separate from the shared CycleInfo.getInstance object.
 * onCreate fills that working copy from the passed record, or from the shared cycle when there is
 * none, and saved instance state then overrides both; onSaveInstanceState writes the same six
 * fields back. The start listener may move or clear the end date, and it raises suppressListeners
 * around its own endPicker.setDate so endListener ignores that update. save() checks the dates
 * against today and, for an existing record, against the current cycle's start, then passes the
 * work to a headless SavePeriodFragment.
 */
package app.ui;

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
import androidx.fragment.app.FragmentManager;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import period.ToastHelper;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.DatePicker;

import app.period.ui.SavePeriodFragment;

import java.util.Calendar;

/**
 * Settings page for editing one cycle's start date and period end date. The edits go into its own
 * `cycle` object, obtained through MasterDataManager.load, and save() hands that object to
 * SavePeriodFragment.
 */
public class CycleDataFragment extends Fragment implements SettingsPage, DayChangeListener {

    private static final String LOG_TAG = "CycleDataFragment";
    /**
     * Bundle keys: the SEL_ keys hold the start date and the END_SEL_ keys hold the logged period
     * end. They are written in onSaveInstanceState and read back in onCreate.
     */
    private static final String PERIOD_RECORD_KEY = "period_record_key";
    private static final String SEL_YEAR_KEY = "sel_year_key";
    private static final String SEL_MONTH_KEY = "sel_month_key";
    private static final String SEL_DAY_KEY = "sel_day_key";
    private static final String END_SEL_YEAR_KEY = "end_sel_year_key";
    private static final String END_SEL_MONTH_KEY = "end_sel_month_key";
    private static final String END_SEL_DAY_KEY = "end_sel_day_key";
    /**
     * Record being edited, taken from the arguments; null means the edit targets the active cycle
     * instead.
     */
    private PeriodRecord periodRecord;
    private DatePicker startPicker;
    private DatePicker endPicker;
    private CycleInfo cycle;
    private TextView periodEndLabel;
    /**
     * True only while the start listener pushes a derived end date into endPicker, so endListener
     * does not store that date as a user choice.
     */
    private boolean suppressListeners = false;

    public CycleDataFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment for editing the given period record,
     * or for a new cycle when the record is null.
     *
     * @return A new instance of fragment CycleDataFragment.
     */
    public static CycleDataFragment newInstance(PeriodRecord periodRecord) {
        CycleDataFragment fragment = new CycleDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(PERIOD_RECORD_KEY, periodRecord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void saveToIntent(Intent data) {

    }

    @Override
    public String getFragmentTag() {
        return null;
    }

    @Override
    public int[] getRequestCodes() {
        // Returns the two codes 0 and 1 when the shared cycle uses custom lengths, and only 0
        // otherwise.
        if(CycleInfo.getInstance(PeriodApp.getInstance()).useCustomLengths) {
            return new int[]{0, 1};
        } else {
            return new int[]{0};
        }
    }

    @Override
    public void onDayChanged(Boolean result, int newState, int errorTextResId) {
        // A null result also counts as failure, because only Boolean.TRUE passes this check.
        if(!Boolean.TRUE.equals(result)) {
            Context context = PeriodApp.getInstance();
            // A positive resource id selects the specific message; zero or less falls back to the
            // generic start-period error.
            if(errorTextResId > 0) {
                ToastHelper.showShortToast(context, errorTextResId);
            } else {
                ToastHelper.showShortToast(context, R.string.error_starting_period);
            }
        }
    }

    @Override
    public boolean save() {
        // Returns false on every path. When validation passes, the write is carried out by
        // SavePeriodFragment rather than here.
        Context context = PeriodApp.getInstance();
        Calendar startDate = cycle.getStartDate();
        Calendar endDate = cycle.getPeriodEnd();

        Calendar today = Calendar.getInstance();
        // A start later than now but still on today's date passes, so only days after today are
        // rejected.
        if(startDate.after(today)) {
            if(!CalendarUtils.isSameDay(today, startDate)) {
                ToastHelper.showShortToast(context, R.string.period_start_date_in_future);
                return false;
            }
        }

        // Equal start and end days pass here; only an end day before the start is rejected, and
        // the message shows the start date.
        if (startDate.after(endDate)) {
            String err = String.format(context.getResources().getString(R.string.period_end_date_invalid),
                    DateUtils.formatDateTime(getActivity(), startDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            ToastHelper.showShortToastText(context, err);
            return false;
        }

        // For an existing record, the shared cycle's start is the next cycle's start, and both
        // edited dates must fall on an earlier day. For example, with the next start on the 20th,
        // a start or end on the 20th or later is refused.
        if(periodRecord != null) {
            Calendar nextStart = CycleInfo.getInstance(getActivity()).getStartDate();
            if(nextStart.before(startDate) || CalendarUtils.isSameDay(startDate, nextStart)) {
                String err = String.format(context.getResources().getString(R.string.cycle_start_date_invalid),
                        DateUtils.formatDateTime(getActivity(), nextStart.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showShortToastText(context, err);
                return false;
            }
            if(nextStart.before(endDate) || CalendarUtils.isSameDay(endDate, nextStart)) {
                String err = String.format(context.getResources().getString(R.string.period_end_date_limit),
                        DateUtils.formatDateTime(getActivity(), nextStart.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showShortToastText(context, err);
                return false;
            }
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Showing the dialog can throw IllegalStateException once the activity state has been
        // saved; the save continues without the dialog.
        try {
            ProgressDialogFragment saveProgress = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            saveProgress.show(fm, "save_progress_dialog");
        } catch(IllegalStateException e) {
            // Non critical, ignore it
        }

        // Reuse the save task fragment if it is already attached
        SavePeriodFragment saveTask = (SavePeriodFragment)fm.findFragmentByTag("SaveTaskFragment");

        if (saveTask == null) {
            saveTask = new SavePeriodFragment();
            fm.beginTransaction().add(saveTask, "SaveTaskFragment").commit();
        }

        if(periodRecord != null) {
            // The unchanged old record is passed next to a copy that carries the new dates, so the
            // task receives both the before and the after version.
            final PeriodRecord updatedRecord = new PeriodRecord(periodRecord);
            updatedRecord.setCycle(cycle);
            saveTask.updatePeriod(periodRecord, updatedRecord);
        } else {
            // With no record, the working cycle itself is handed over as the active period data.
            saveTask.updateActivePeriod(cycle);
        }

        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        periodRecord = getArguments().getParcelable(PERIOD_RECORD_KEY);
        Context context = PeriodApp.getInstance();
        // A separate object from the shared singleton, so edits stay local until save() hands them
        // on.
        cycle = MasterDataManager.load(context);

        if(periodRecord != null){
            cycle.startYear = periodRecord.startYear;
            cycle.startMonth = periodRecord.startMonth;
            cycle.startDay = periodRecord.startDay;

            cycle.loggedPeriodYear = periodRecord.endYear;
            cycle.loggedPeriodMonth = periodRecord.endMonth;
            cycle.loggedPeriodDay = periodRecord.endDay;
        } else {
            CycleInfo lastCycle = CycleInfo.getInstance(context);
            // With no record, the working object is filled from the shared current cycle, and the
            // returned object replaces it.
            cycle = MasterDataManager.copyMasterData(lastCycle, cycle);
        }

        // Runs after the record or shared copy, so a recreated fragment keeps the user's unsaved
        // picks instead of the stored dates.
        if(savedInstanceState != null) {
            cycle.startYear = savedInstanceState.getInt(SEL_YEAR_KEY);
            cycle.startMonth= savedInstanceState.getInt(SEL_MONTH_KEY);
            cycle.startDay = savedInstanceState.getInt(SEL_DAY_KEY);

            cycle.loggedPeriodYear = savedInstanceState.getInt(END_SEL_YEAR_KEY);
            cycle.loggedPeriodMonth = savedInstanceState.getInt(END_SEL_MONTH_KEY);
            cycle.loggedPeriodDay = savedInstanceState.getInt(END_SEL_DAY_KEY);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.cycle_data_layout, container, false);

        TextView title = v.findViewById(android.R.id.title);
        title.setText(R.string.cycle_data);

        periodEndLabel = v.findViewById(R.id.period_end_label);
        // When no period end is logged, the end shown is derived, so the label says expected;
        // otherwise the layout's own label stays.
        if(!cycle.isPeriodLogged()) {
            if(periodEndLabel != null) {
                periodEndLabel.setText(R.string.expected_period_end_day);
            }
        }

        startPicker = v.findViewById(R.id.period_start_date);
        if(startPicker != null) {
            startPicker.setDate(cycle.startYear, cycle.startMonth, cycle.startDay);
            startPicker.setOnDateSetListener(startListener);
        }

        endPicker = v.findViewById(R.id.period_end_date);
        if(endPicker != null) {
            // Reads getPeriodEnd rather than the logged fields, which can be zero when no end is
            // logged.
            Calendar date = cycle.getPeriodEnd();
            endPicker.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            endPicker.setOnDateSetListener(endListener);
        }

        return v;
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
        outState.putInt(SEL_YEAR_KEY, cycle.startYear);
        outState.putInt(SEL_MONTH_KEY, cycle.startMonth);
        outState.putInt(SEL_DAY_KEY, cycle.startDay);

        outState.putInt(END_SEL_YEAR_KEY, cycle.loggedPeriodYear);
        outState.putInt(END_SEL_MONTH_KEY, cycle.loggedPeriodMonth);
        outState.putInt(END_SEL_DAY_KEY, cycle.loggedPeriodDay);
    }

    /**
     * Stores a new start day and then keeps the end consistent. A derived end is re-read after the
     * start moves, and a logged end that no longer fits is dropped.
     */
    DatePicker.DateSetListener startListener = new DatePicker.DateSetListener() {
        @Override
        public void onDateSet2(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d(LOG_TAG, "periodStartListener changed");
        // A callback carrying the date already stored changes nothing.
        if(cycle.startYear == year && cycle.startMonth == monthOfYear && cycle.startDay == dayOfMonth) {
            return;
        }

        cycle.startYear = year;
        cycle.startMonth = monthOfYear;
        cycle.startDay = dayOfMonth;

        Calendar startDate = cycle.getStartDate();
        // Both dates are set to the start of their day so the before and isSameDay checks compare
        // whole days.
        CalendarUtils.setStartOfDay(startDate);
        Calendar periodEnd = cycle.getPeriodEnd();
        CalendarUtils.setStartOfDay(periodEnd);

        if(!cycle.isPeriodLogged()) {
            try {
                // The flag is raised around setDate and reset in finally, so endListener skips the
                // date set here even if setDate throws.
                suppressListeners = true;
                periodEnd = cycle.getPeriodEnd();
                endPicker.setDate(periodEnd.get(Calendar.YEAR), periodEnd.get(Calendar.MONTH),
                        periodEnd.get(Calendar.DAY_OF_MONTH));
                periodEndLabel.setText(R.string.expected_period_end_day);
            } finally {
                suppressListeners = false;
            }
        }
        else if(periodEnd.before(startDate) || CalendarUtils.isSameDay(startDate, periodEnd) ||
            Math.abs(CalendarUtils.daysBetween(periodEnd, startDate)) > 6) {

            // Zeroing all three fields clears the logged end; whatever getPeriodEnd then returns
            // is shown and labelled as expected.
            cycle.loggedPeriodYear = 0;
            cycle.loggedPeriodMonth = 0;
            cycle.loggedPeriodDay = 0;

            try {
                suppressListeners = true;
                periodEnd = cycle.getPeriodEnd();
                endPicker.setDate(periodEnd.get(Calendar.YEAR), periodEnd.get(Calendar.MONTH),
                        periodEnd.get(Calendar.DAY_OF_MONTH));
                periodEndLabel.setText(R.string.expected_period_end_day);
            } finally {
                suppressListeners = false;
            }
        }

    }
};

    /**
     * Records the user's chosen end day as the logged period end.
     */
    DatePicker.DateSetListener endListener = new DatePicker.DateSetListener() {
        @Override
        public void onDateSet2(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d(LOG_TAG, "periodEndListener changed");

            // Suppress recursive calls
            if(suppressListeners) {
                return;
            }

            Calendar periodEnd = cycle.getPeriodEnd();
            // A date equal to the end already shown, including a derived one, is not copied into
            // the logged fields.
            if(periodEnd.get(Calendar.YEAR) == year && periodEnd.get(Calendar.MONTH) == monthOfYear &&
                    periodEnd.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                return;
            }

            cycle.loggedPeriodYear = year;
            cycle.loggedPeriodMonth = monthOfYear;
            cycle.loggedPeriodDay = dayOfMonth;
        }
    };

}
