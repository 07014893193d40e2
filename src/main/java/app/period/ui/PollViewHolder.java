/*
 * Edits the start and end dates of one period: a past record passed to newInstance, or the current
 * period when none is passed. onCreate loads a copy of the period data into masterData, fills it
 * from the record or the current period, and then applies any saved state. The two DatePickers
 * write changes back into masterData, and the start listener may reset or redraw the end. isReady
 * validates the dates, shows a progress dialog and hands the save to a headless
 * SavePeriodFragment. onTaskResult reports a failed save with a toast.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.DatePicker;

import java.util.Calendar;

import period.CalendarUtils;
import period.MasterDataManager;
import period.PeriodMasterData;
import period.ToastHelper;

public class PollViewHolder extends Fragment implements ResultHandler, SaveCallback {

    private DatePicker startPicker;
    private DatePicker endPicker;
    private TextView periodEndLabel;

    /**
     * Working copy edited by the pickers. Its start fields are year, month and day and its end
     * fields are endYear, endMonth and endDay; all are written to and read back from saved state.
     */
    private PeriodMasterData masterData;
    /**
     * The past period being edited, or null when the current period is edited.
     */
    private PeriodRecord record;

    /**
     * True only while code sets the end picker, so endListener does not take that date as a user's
     * choice.
     */
    private boolean ignoreEndChanges = false;
    public static PollViewHolder newInstance(PeriodRecord period) {

        PollViewHolder f = new PollViewHolder();

        // Supply current input as an argument.
        Bundle args = new Bundle();
        // The record may be null; onCreate then edits the current period.
        args.putParcelable("period_record_key", period);
        f.setArguments(args);

        return f;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public int[] getIds() {

        // With autoCalculation on, this page reports ids 0 and 1; otherwise only 0.
        if (PeriodMasterData.get(PeriodApp.getInstance()).autoCalculation) {
            return new int[]{0, 1};
        } else {
            return new int[]{0};
        }
    }

    @Override
    public void handleResult(Intent data) {
        // no op
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        record = getArguments().getParcelable("period_record_key");

        // load the master data to edit
        PeriodApp app = PeriodApp.getInstance();
        masterData = MasterDataManager.load(app);

        // A record replaces only the start and end fields; the other fields keep the values that
        // MasterDataManager.load returned.
        if (record != null) {
            // configure UI based on record passed in
            masterData.year = record.startYear;
            masterData.month = record.startMonth;
            masterData.day = record.startDay;

            masterData.endYear = record.endYear;
            masterData.endMonth = record.endMonth;
            masterData.endDay = record.endDay;

        } else {
            // With no record, the current period data is copied into the loaded instance, so edits
            // don't touch the shared PeriodMasterData until it is saved.
            masterData = MasterDataManager.copy(
                    PeriodMasterData.get(app), masterData);
        }

        // Saved picker values take precedence over both the record and the current data.
        if (savedInstanceState != null) {
            masterData.year = savedInstanceState.getInt("sel_year_key");
            masterData.month = savedInstanceState.getInt("sel_month_key");
            masterData.day = savedInstanceState.getInt("sel_day_key");

            masterData.endYear = savedInstanceState.getInt("end_sel_year_key");
            masterData.endMonth = savedInstanceState.getInt("end_sel_month_key");
            masterData.endDay = savedInstanceState.getInt("end_sel_day_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cycle_data_layout,
                container, false);

        TextView titleView = v.findViewById(android.R.id.title);
        titleView.setText(R.string.cycle_data);

        periodEndLabel = v.findViewById(R.id.period_end_label);

        // No recorded end means the end picker will show the expected end, so the label says so.
        if (!masterData.hasEndData()) {
            // no recorded end yet, label the end date as expected
            if (periodEndLabel != null) {
                periodEndLabel.setText(R.string.expected_period_end_day);
            }
        }

        startPicker = v.findViewById(R.id.period_start_date);
        if (startPicker != null) {
            startPicker.setDate(masterData.year, masterData.month, masterData.day);
            startPicker.setOnDateSetListener(startListener);
        }

        endPicker = v.findViewById(R.id.period_end_date);

        if (endPicker != null) {
            // Shows the date periodEnd() yields, which is the recorded end if there is one.
            Calendar endCalendar = masterData.periodEnd();
            endPicker.setDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH));
            endPicker.setOnDateSetListener(endListener);
        }

        return v;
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
    }

    /**
     * Checks, in order: the start is not after today, and the end is not before the start. When a
     * past record is edited, both its start and end must also fall strictly before the current
     * period's start. A failed check shows a toast and returns false. Otherwise the save is
     * started in the background and false is still returned; the result arrives through
     * onTaskResult.
     */
    @Override
    public boolean isReady() {

        Context app = PeriodApp.getInstance();
        Calendar startDate = masterData.startDate();
        Calendar endDate = masterData.periodEnd();
        Calendar now = Calendar.getInstance();

        // Today itself is allowed even if the stored start has a later time of day; only a later
        // calendar day fails.
        if (startDate.after(now) &&
                !CalendarUtils.isSameDay(now, startDate)) {
            // not using invalid dates
            ToastHelper.showLongToast(app, R.string.period_start_date_in_future);
            return false;
        }

        if (startDate.after(endDate)) {
            Resources r = app.getResources();
            String warning = String.format(r.getString(R.string.period_end_date_invalid),
                    DateUtils.formatDateTime(getActivity(), startDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR));
            ToastHelper.showLongToastText(app, warning);
            return false;
        }

        if (record != null) {
            final Calendar nextStart = PeriodMasterData.get(getActivity()).startDate();
            // A past record may not start on or after the current period's start; the same day is
            // rejected too.
            if (nextStart.before(startDate) ||
                    CalendarUtils.isSameDay(startDate, nextStart)) {
                Resources r = app.getResources();
                String warning = String.format(r.getString(R.string.cycle_start_date_invalid),
                        DateUtils.formatDateTime(getActivity(), nextStart.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showLongToastText(app, warning);
                return false;
            }

            if (nextStart.before(endDate) ||
                    CalendarUtils.isSameDay(endDate, nextStart)) {
                Resources r = app.getResources();
                String warning = String.format(r.getString(R.string.period_end_date_limit),
                        DateUtils.formatDateTime(getActivity(), nextStart.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR));
                ToastHelper.showLongToastText(app, warning);
                return false;
            }
        }

        FragmentActivity activity = getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();

        // The dialog is optional: if the fragment state is already saved, show throws
        // IllegalStateException, and the save still goes ahead without it.
        try {
            ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(0,
                    R.string.please_wait, false);

            progressDialogFragment.show(fm, "save_progress_dialog");
        } catch (IllegalStateException ignore) {
            // showing the dialog may fail after the state was saved
        }

        // reuse the headless save task fragment if it is already added
        SavePeriodFragment taskFragment = (SavePeriodFragment)fm.findFragmentByTag(
                "SaveTaskFragment");
        // The task fragment is added with commitAllowingStateLoss so adding it does not throw
        // after state is saved; an existing one is reused by tag.
        if (taskFragment == null) {
            taskFragment = new SavePeriodFragment();
            fm.beginTransaction().add(taskFragment, "SaveTaskFragment").commitAllowingStateLoss();
        }

        if (record != null) {
            // The edit is applied to a copy, so the task gets the old record and the new one.
            final PeriodRecord saveRecord = new PeriodRecord(record);
            saveRecord.applyCycle(masterData);
            taskFragment.updatePeriod(record, saveRecord);
        } else {
            // add active period
            taskFragment.updateActivePeriod(masterData);
        }

        return false;
    }

    @Override
    public void onTaskResult(Boolean isOk,
                             int resultCode, int errorMessageResult) {

        if (!isOk) {
            // A positive errorMessageResult is shown as a string resource; zero or less falls back
            // to the generic error. A successful save shows nothing here.
            if (errorMessageResult > 0) {
                ToastHelper.showShortToast(PeriodApp.getInstance(), errorMessageResult);
            } else {
                ToastHelper.showShortToast(PeriodApp.getInstance(),
                        R.string.error_starting_period);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("sel_year_key", masterData.year);
        outState.putInt("sel_month_key", masterData.month);
        outState.putInt("sel_day_key", masterData.day);

        outState.putInt("end_sel_year_key", masterData.endYear);
        outState.putInt("end_sel_month_key", masterData.endMonth);
        outState.putInt("end_sel_day_key", masterData.endDay);
    }

    DatePicker.DateSetListener startListener = new DatePicker.DateSetListener() {

        @Override
        public void onDateSet2(DatePicker datePicker, int year, int month, int day) {

            Log.d("CycleDataFragment", "periodStartListener changed");

            // Picking the same start again changes nothing and leaves the end untouched.
            if (masterData.year == year &&
                    masterData.month == month &&
                    masterData.day == day) {
                // no change
                return;
            }
            masterData.year  = year;
            masterData.month = month;
            masterData.day   = day;

            // Both calendars are computed after the new start is stored, so the end checks below
            // use the new start.
            final Calendar startCalendar = masterData.startDate();
            CalendarUtils.clearTime(startCalendar);
            final Calendar endCalendar = masterData.periodEnd();
            CalendarUtils.clearTime(endCalendar);
            final boolean bondedEnd = masterData.hasEndData();
            // With no recorded end, the expected end follows the new start, so the picker is
            // redrawn under ignoreEndChanges so that endListener does not store it as a recorded
            // end.
            if (!bondedEnd) {
                try {
                    ignoreEndChanges = true;

                    // show the expected end for the new start
                    final Calendar autoEndDate = masterData.periodEnd();
                    endPicker.setDate(autoEndDate.get(Calendar.YEAR),
                            autoEndDate.get(Calendar.MONTH),
                            autoEndDate.get(Calendar.DAY_OF_MONTH));

                    periodEndLabel.setText(R.string.expected_period_end_day);
                } finally {
                    // Reset in finally so a failure while redrawing cannot leave end changes
                    // ignored for good.
                    ignoreEndChanges = false;
                }
            } else if (endCalendar.before(startCalendar) ||
                    CalendarUtils.isSameDay(startCalendar, endCalendar) ||
                    Math.abs(CalendarUtils.daysBetween(endCalendar, startCalendar)) > 6) {
                // the recorded end no longer fits the new start, fall back to the expected end
                masterData.endYear = 0;
                masterData.endMonth = 0;
                masterData.endDay = 0;

                try {
                    ignoreEndChanges = true;

                    final Calendar autoEndDate = masterData.periodEnd();
                    endPicker.setDate(autoEndDate.get(Calendar.YEAR),
                            autoEndDate.get(Calendar.MONTH),
                            autoEndDate.get(Calendar.DAY_OF_MONTH));

                    periodEndLabel.setText(R.string.expected_period_end_day);
                } finally {
                    ignoreEndChanges = false;
                }
            }
        }
    };

    DatePicker.DateSetListener endListener = new DatePicker.DateSetListener() {

        @Override
        public void onDateSet2(DatePicker datePicker, int year, int month, int day) {

            Log.d("CycleDataFragment", "periodEndListener changed");

            // Updates made by the start listener are skipped, so the end fields keep their values.
            if (ignoreEndChanges) {
                // the end picker is being set from code
                return;
            }

            final Calendar calendar = masterData.periodEnd();
            // Picking the date already shown stores nothing, so selecting the expected end again
            // does not turn it into a recorded end.
            if (calendar.get(Calendar.YEAR) == year &&
                    calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.DAY_OF_MONTH) == day) {
                // no change
                return;
            }

            masterData.endYear = year;
            masterData.endMonth = month;
            masterData.endDay = day;
        }
    };
}
