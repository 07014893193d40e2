/*
 * Fills the four text views of a cycle info panel from a CycleInfo: a title with the current cycle
 * day, a subtitle counting down to the next period or past it, and the start date and expected
 * next period date. The views are bound once in the constructor, so updateInfo can be called again
 * with new data.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrelix.periodlite.R;

import java.util.Calendar;

import period.OrdinalFormatter;
import app.period.CycleInfo;

public class CircleInfoHelper {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView subtitle;

    @BindView(R.id.period_start)
    TextView periodStart;

    @BindView(R.id.period_end)
    TextView periodEnd;

    public CircleInfoHelper(View layout){
        ButterKnife.bind(this, layout);
    }

    public void updateInfo(Context context, CycleInfo cycle) {
        int daysUntil = cycle.daysToNextPeriod();
        int dayNumber = cycle.daysSinceStart();
        // daysSinceStart is shown one-based, so a value of 0 on the start day displays as day 1.
        int displayDay = dayNumber + 1;
        // A positive count formats the title with both the display day and cycleLength and adds a
        // countdown. A count of 0 shows the due-today text, and a negative count is negated for
        // the late text, so -3 shows as 3.
        if (daysUntil > 0) {
            title.setText(String.format(context.getString(R.string.day_number_total_label), displayDay, cycle.cycleLength));
            subtitle.setText(daysUntil + " " + OrdinalFormatter.dayUnit(daysUntil, context) + " " + context.getString(R.string.days_until_period));

        } else {
            title.setText(String.format(context.getString(R.string.day_number_label_circle_info), displayDay));
            if (daysUntil == 0) {
                subtitle.setText(R.string.period_due_today);
            } else {
                daysUntil = -daysUntil;
                subtitle.setText(String.format(context.getString(R.string.period_late), daysUntil , OrdinalFormatter.dayUnit(daysUntil , context)));
            }
        }

        // Both dates are formatted with weekday, date and year for the current locale.
        Calendar calendar = cycle.getStartDate();
        periodStart.setText(String.format(context.getString(R.string.period_started_on), android.text.format.DateUtils.formatDateTime(
                context,
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
        calendar = cycle.getNextPeriodStart();
        periodEnd.setText(String.format(context.getString(R.string.expected_period_circle_info), android.text.format.DateUtils.formatDateTime(
                context,
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
    }


}
