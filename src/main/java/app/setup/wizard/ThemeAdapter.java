/*
 * Supplies the cells of the theme colour grid. Each item is a colour resource id whose colour
 * fills a card, and the card whose position equals ThemeManager's current theme index gets the
 * selected background. Views are reused through a ViewHolder stored as the view's tag.
 */
package app.setup.wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrelix.periodlite.R;

import period.ThemeManager;

public class ThemeAdapter extends ArrayAdapter {
    // reference to the activity's context.
    private Context context;

    private LayoutInflater inflater;

    public ThemeAdapter(Context context, Integer[] themeColor) {
        super(context, 0, themeColor);

        this.context = context;

        this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates theme_card and caches its image and frame only when no recycled view is passed; a
     * recycled view carries its holder in its tag. The frame background is set on every call
     * because a recycled view may still show another cell's selection state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme_card, parent, false);
            holder = new ViewHolder();
            holder.cardImage = convertView.findViewById(com.facebook.login.R.id.image);
            holder.cardFrame = convertView.findViewById(R.id.card);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        int color = (int)getItem(position);

        holder.cardImage.setBackgroundColor(context.getResources().getColor(color));

        if(position == ThemeManager.getThemeIndex()) {
            holder.cardFrame.setBackgroundResource(R.drawable.theme_selected_bg);
        }
        else {
            holder.cardFrame.setBackgroundResource(R.drawable.theme_bg);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView cardImage;
        FrameLayout cardFrame;
    }
}
