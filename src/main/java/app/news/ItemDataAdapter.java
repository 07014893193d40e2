/*
 * Binds a list of ItemData to rows: replaceItems swaps the adapter's contents, and getView builds
 * a row for each position that shows the first media thumbnail, loaded through Glide, plus the
 * title and subtitle.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrelix.common.ItemData;

import java.util.ArrayList;

public class ItemDataAdapter extends ArrayAdapter<ItemData> {
    LayoutInflater inflater;
    Context context;

    public ItemDataAdapter(Context context, int itemRes) {
        super(context, itemRes);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Empties the adapter, then adds each new item in order. ArrayAdapter notifies on change by
     * default, so the clear and every add each fire a data-set change. A null list throws at
     * size().
     */
    public void replaceItems(ArrayList<ItemData> newItems)
    {
        clear();
        for (int n = 0; n < newItems.size(); n++) {
            ItemData itemData = newItems.get(n);
            this.add(itemData);
        } // for
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.newsItemRow, parent, false);
        ItemData item = getItem(position);

        ImageView itemImageView = view.findViewById(ResourceIds.itemImageView);
        TextView itemTitleView = view.findViewById(ResourceIds.itemTitleView);
        TextView itemSubtitleView = view.findViewById(ResourceIds.itemSubtitleView);

        // Only the first media entry's thumbnail is shown, and with no media the image view keeps
        // its layout default. DATA caching keeps the fetched source bytes on disk.
        if (item.media != null && item.media.size() > 0) {

            Glide
                    .with(context)
                    .load(item.media.get(0).thumbPath)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .into(itemImageView);
        }

        // Null or empty text leaves the layout's own text in place, and the same holds for the
        // subtitle below.
        if (item.title != null && item.title.length() > 0) {
            itemTitleView.setText(item.title);
        }

        if (item.subtitle != null && item.subtitle.length() > 0) {
            itemSubtitleView.setText(item.subtitle);
        }

        return view;
    }
}
