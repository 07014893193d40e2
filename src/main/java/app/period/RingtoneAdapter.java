/*
 * Shows RingtoneItem titles in a list of checkable rows, reusing each row view and its cached
 * CheckedTextView across scrolls.
 */
package app.period;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenrelix.periodlite.R;

public class RingtoneAdapter extends ArrayAdapter<Object> {

  private LayoutInflater inflater;

  public RingtoneAdapter(Context context) {
    // Resource 0 is passed because getView inflates its own row layout.
    super(context, 0);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A new row stores its holder as the view tag, so recycled rows skip findViewById.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.ringtone_row, parent, false);
      holder = new ViewHolder();
      holder.checkedText = convertView.findViewById(R.id.checked_text);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Every item must be a RingtoneItem, or this cast throws.
    RingtoneItem item = (RingtoneItem) getItem(position);
    holder.checkedText.setText(item.getTitle());
    return convertView;
  }

  private static class ViewHolder {

    CheckedTextView checkedText;
  }
}
