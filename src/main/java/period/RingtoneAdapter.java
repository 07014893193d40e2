/*
 * Shows RingtoneItem titles in a list with one CheckedTextView row each. Recycled rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package period;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenrelix.periodlite.R;

public class RingtoneAdapter extends ArrayAdapter<RingtoneItem> {

    private static class ViewHolder {
        CheckedTextView checkedText;
    }

    private LayoutInflater inflater;

    public RingtoneAdapter(Context context) {
        // The base class never inflates resource 0, because getView below builds the rows itself.
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ringtone_row, parent, false);
            holder = new ViewHolder();

            holder.checkedText = convertView.findViewById(R.id.checked_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        RingtoneItem item = getItem(position);
        // Only the text is set here; getView leaves the checked state untouched.
        holder.checkedText.setText(item.getTitle());

        return convertView;
    }
}
