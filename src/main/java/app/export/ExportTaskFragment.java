/*
 * Builds one calendar month of day summaries as HTML on a background thread and reports it to the
 * host activity. The fragment is retained across recreation while onAttach and onDetach swap the
 * listener, so a result finishing after a rotation reaches the new activity, and one finishing
 * while detached is dropped.
 */
package app.export;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.R;

import java.util.Calendar;

import app.period.CalendarAdapter;
import app.period.CycleData;
import app.period.DateFormatUtils;
import period.OrdinalFormatter;
import app.period.HtmlUtils;
import app.period.LocaleUtils;
import app.period.PeriodDatabase;
import app.ui.SelectionListener;

/**
 * A retained, UI-less fragment that writes one month of the cycle stream as HTML text, one
 * paragraph a day with its label and records, and hands the text and the month's title to the
 * host activity's SelectionListener.
 */
public class ExportTaskFragment extends Fragment {
    private SelectionListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectionListener, or attaching throws
        // ClassCastException.
        callback = (SelectionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and any task it started, alive when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * monthPosition counts months from the month of the stream's first day, as the month spinner
     * does.
     */
    public void startExport(final Context context, final CycleData cycleData, final int monthPosition) {
        // Runs on the thread pool, so an export does not wait behind other AsyncTasks on the
        // serial executor.
        new AsyncTask<Void, Void, String>() {
            private String exportMonth;

            @Override
            protected String doInBackground(Void... voids) {
                Resources res = context.getResources();
                // Cloned so that walking through the month leaves the cycle data's own date
                // untouched; setting day 1 before adding months avoids end-of-month clamping, so
                // an end date of 31 January with monthPosition 1 becomes 1 February.
                Calendar calendar = (Calendar) cycleData.getEndDate().clone();
                calendar.set(Calendar.DATE, 1);
                calendar.add(Calendar.MONTH, monthPosition);
                int month = calendar.get(Calendar.MONTH);
                exportMonth = LocaleUtils.isRussian() ? DateFormatUtils.formatMonthYear(calendar)
                        : DateFormatUtils.formatLocalizedMonthYear(context, calendar);
                StringBuilder text = new StringBuilder();
                // Walks day by day until the month number changes, so February gives 28 or 29
                // paragraphs.
                while (calendar.get(Calendar.MONTH) == month) {
                    int key = PeriodDatabase.toDateKey(calendar.get(Calendar.YEAR), month,
                            calendar.get(Calendar.DATE));
                    String label;
                    // The label takes the first match in this order: period day count, ovulation
                    // flag, fertile day count, otherwise a plain cycle day. A day with a period
                    // count of 2 and the ovulation flag is labelled from its period count.
                    if (cycleData.getIntCounts().get(key) > 0) {
                        label = OrdinalFormatter.ordinal(cycleData.getIntCounts().get(key)) + " " + res.getString(R.string.period_day);
                    } else if (cycleData.getBoolFlags().get(key)) {
                        label = res.getString(R.string.ovulation_day);
                    } else if (cycleData.getIntValues().get(key) > 0) {
                        label = OrdinalFormatter.ordinal(cycleData.getIntValues().get(key)) + " " + res.getString(R.string.fertile_day);
                    } else {
                        label = res.getString(R.string.cycle_day);
                    }
                    SpannableStringBuilder day = new SpannableStringBuilder(
                            DateFormatUtils.getDateFormat(res).format(calendar.getTime()) + ": " + label);
                    // Record notes are added only when entries exist and the summary is non-empty;
                    // TextUtils.isEmpty also covers a null summary.
                    Spannable summary = cycleData.getEntries() == null ? null : CalendarAdapter.buildSummary(
                            context, (com.zenrelix.periodlite.utils.DayRecord) cycleData.getEntries().get(key));
                    if (!TextUtils.isEmpty(summary)) {
                        day.append("\n").append(summary.toString());
                    }
                    text.append(HtmlUtils.toHtml(day));
                    calendar.add(Calendar.DATE, 1);
                }
                return text.toString();
            }

            @Override
            protected void onPostExecute(String text) {
                if (callback != null) {
                    // The month position and title go back with the text, so the listener can tell
                    // which month finished.
                    callback.onSelected(text != null, 0, monthPosition, text, exportMonth);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
