/*
 * Shows period records as list rows, each with start date, cycle length, period length and a
 * delete button. updateRecords replaces the whole content and refreshes the list once. getView
 * reuses row views through a ViewHolder kept in each view's tag. Each delete button carries its
 * row position as its tag and shares the single click listener given to the constructor, so that
 * listener can tell which row was pressed.
 */
package app.period.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodListAdapter extends ArrayAdapter<PeriodRecord> {

    private View.OnClickListener clickListener;

    public PeriodListAdapter(Context context, View.OnClickListener clickListener) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.clickListener = clickListener;
    }

    public void updateRecords(ArrayList<PeriodRecord> records) {
        // With auto-notify off, clear and addAll do not each refresh the list; it changes once in
        // notifyDataSetChanged. A null list leaves the adapter empty.
        setNotifyOnChange(false);
        clear();
        if(records != null) {
            addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.period_row, parent, false);

            holder = new ViewHolder();

            holder.descriptionView = convertView.findViewById(R.id.decription);
            holder.cycleView = convertView.findViewById(R.id.cycle);
            holder.periodView = convertView.findViewById(R.id.period);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PeriodRecord item = getItem(position);
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based for Calendar.set, while hour and minute keep the current time,
        // which the date-only format does not show.
        calendar.set(item.startYear, item.startMonth, item.startDay);
        String formattedDate = DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);

        holder.descriptionView.setText(formattedDate);
        // A negative length shows as ": / ", so -1 gives ": / " while 28 gives ": 28"; the period
        // length below follows the same rule.
        if(item.cycleLength >=0){
            holder.cycleView.setText(": " + item.cycleLength);
        } else {
            holder.cycleView.setText(": / ");
        }

        if(item.periodLength >= 0){
            holder.periodView.setText(": " + item.periodLength);
        } else {
            holder.periodView.setText(": / ");
        }

        // Set on every bind because a reused row may still carry another position.
        holder.deleteButton.setTag(position);

        holder.deleteButton.setOnClickListener(clickListener);

        return convertView;
    }

    private final class ViewHolder {
        TextView descriptionView;
        TextView cycleView;
        TextView periodView;
        ImageButton deleteButton;

    }

}
