package app.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each drawable resource id of the list as an icon in the reminder icon grid; getItem gives
 * back the id.
 */
public class IconGridAdapter extends ArrayAdapter<Integer> {

    public IconGridAdapter(Context context, List<Integer> icons) {
        super(context, 0, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView = (ImageView) convertView;
        if (iconView == null) {
            int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
            iconView = new ImageView(getContext());
            iconView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iconView.setScaleType(ImageView.ScaleType.CENTER);
        }
        iconView.setImageResource(getItem(position));
        return iconView;
    }
}
