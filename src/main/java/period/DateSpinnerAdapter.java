/*
 * Shows date strings in a spinner, with one row layout for the closed spinner and another for the
 * drop-down list. Both view methods reuse recycled rows through a ViewHolder kept as the view tag,
 * so findViewById runs only when a row is first inflated.
 */
package period;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrelix.periodlite.R;

import java.util.List;

public class DateSpinnerAdapter extends ArrayAdapter<String>
{
    private LayoutInflater inflater;
    
    public DateSpinnerAdapter(final Context context, final List<String> list) {
        // Resource id 0 is passed because both view methods inflate their own layouts instead of
        // using the adapter's default row.
        super(context, 0, list);
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }
    
    @Override
    public View getDropDownView(final int position, View inflate, final ViewGroup viewGroup) {
        ViewHolder tag;
        if (inflate == null) {
            // attachToRoot is false so the parent supplies layout params without the row being
            // added to it; the spinner adds the returned view itself.
            inflate = this.inflater.inflate(R.layout.spinner_row, viewGroup, false);
            (tag = new ViewHolder()).dateView = inflate.findViewById(R.id.start_date);
            inflate.setTag(tag);
        }
        else {
            tag = (ViewHolder)inflate.getTag();
        }
        tag.dateView.setText(this.getItem(position));
        return inflate;
    }
    
    @Override
    public View getView(final int position, View inflate, final ViewGroup viewGroup) {
        ViewHolder tag;
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.spinner_home_row, viewGroup, false);
            (tag = new ViewHolder()).dateView = inflate.findViewById(R.id.start_date);
            inflate.setTag(tag);
        }
        else {
            tag = (ViewHolder)inflate.getTag();
        }
        tag.dateView.setText(this.getItem(position));
        return inflate;
    }
    
    private static class ViewHolder
    {
        TextView dateView;
    }
}
