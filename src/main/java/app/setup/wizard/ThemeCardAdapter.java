/*
 * Supplies theme cards to a list or grid: each item is a color resource id painted as the card
 * image's background. The card at the position matching ThemeManager's theme index gets the
 * selected frame. Inflated cards are reused through a tag holder.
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

public class ThemeCardAdapter extends ArrayAdapter<Integer> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Caches both child views so a reused card skips findViewById.
     */
    private static class ViewHolder {
        ImageView themeImage;
        FrameLayout cardFrame;
    }

    public ThemeCardAdapter(Context context, Integer[] colors) {
        // Passes 0 as the layout resource because getView inflates its own card layout.
        super(context, 0, colors);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled view is available, so a card is inflated and its holder stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme_card, parent, false);
            holder = new ViewHolder();
            holder.themeImage = convertView.findViewById(com.facebook.login.R.id.image);
            holder.cardFrame = convertView.findViewById(R.id.card);
            convertView.setTag(holder);
        } else {
            // Get the tag available
            holder = (ViewHolder) convertView.getTag();
        }

        int colorResId = getItem(position);
        holder.themeImage.setBackgroundColor(context.getResources().getColor(colorResId));

        // Both branches set the frame, so a recycled card never keeps the selected background from
        // its earlier position.
        if (position == ThemeManager.getThemeIndex()) {
            holder.cardFrame.setBackgroundResource(R.drawable.theme_selected_bg);
        } else {
            holder.cardFrame.setBackgroundResource(R.drawable.theme_bg);
        }

        return convertView;
    }
}
