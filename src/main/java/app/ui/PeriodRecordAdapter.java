/*
 * Lists period records, each row showing its start date, cycle length and period length, with a
 * delete button. Rows reuse their views through a ViewHolder stored as the view's tag. Every
 * delete button shares the listener passed to the constructor. Each button carries its row
 * position as an Integer tag, which is the listener's only way to tell rows apart. setRecords
 * replaces the whole list with a single change notification.
 */
package app.ui;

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

public class PeriodRecordAdapter extends ArrayAdapter {
	private View.OnClickListener deleteClickListener;

	public PeriodRecordAdapter(Context context, View.OnClickListener deleteClickListener) {
		super(context, 0);
		this.deleteClickListener = deleteClickListener;
	}

	public void setRecords(ArrayList<PeriodRecord> data) {
		// Switching automatic notification off stops clear and addAll from each redrawing the
		// list; ArrayAdapter's notifyDataSetChanged below turns it back on.
		setNotifyOnChange( false );
		clear();
		// A null list leaves the adapter empty rather than failing.
		if(data != null) {
			addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.period_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.descriptionView = convertView.findViewById(R.id.decription);
			viewHolder.cycleView = convertView.findViewById(R.id.cycle);
			viewHolder.periodView = convertView.findViewById(R.id.period);
			viewHolder.deleteButton = convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The raw ArrayAdapter returns Object, so each item must be a PeriodRecord; set keeps the
		// current time of day and treats the month as zero-based.
		PeriodRecord periodRecord = (PeriodRecord)getItem(position);
		Calendar calendar = Calendar.getInstance();
		calendar.set(periodRecord.startYear, periodRecord.startMonth, periodRecord.startDay);
		String dateFormatted = DateUtils.formatDateTime(getContext(),
				calendar.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE|
						DateUtils.FORMAT_SHOW_WEEKDAY |
						DateUtils.FORMAT_SHOW_YEAR);
		viewHolder.descriptionView.setText(dateFormatted);
		// A negative length, such as -1, shows ": / " instead of a number.
		if(periodRecord.cycleLength >= 0) {
			viewHolder.cycleView.setText(": " + periodRecord.cycleLength);
		} else {
			viewHolder.cycleView.setText(": / ");
		}
		if(periodRecord.periodLength >= 0) {
			viewHolder.periodView.setText(": " + periodRecord.periodLength);
		} else {
			viewHolder.periodView.setText(": / ");
		}
		// The position is set again on every bind because a recycled row can show a different
		// item.
		viewHolder.deleteButton.setTag( Integer.valueOf(position));
		viewHolder.deleteButton.setOnClickListener(deleteClickListener);
		return convertView;
	}
	private final class ViewHolder {
		TextView descriptionView;
		TextView periodView;
		TextView cycleView;
		ImageButton deleteButton;
	}

}
