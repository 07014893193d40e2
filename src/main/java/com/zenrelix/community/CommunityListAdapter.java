/*
 * Lists search hints from SearchHistory alongside result items, builds each row itself and
 * forwards row clicks to an ItemClickListener. reload rebuilds the rows from
 * dataSource.getHints(). filter reloads and then drops hints that don't start with the typed text,
 * and keepPinnedOnTop merges up to two leading hint rows into a list of results. Each row's
 * container carries its ItemData as the view tag, and that tag is how the listener can tell which
 * row was clicked.
 */
package com.zenrelix.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.ResourceIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;

public class CommunityListAdapter extends ArrayAdapter<ItemData> {
    LayoutInflater inflater;
    Context context;
    ItemClickListener listener;
    SearchHistory dataSource;

    public interface ItemClickListener {
        void OnItemclick(View v);
    }

    /**
     * One listener serves every row, and the clicked container's tag holds that row's ItemData;
     * exceptions thrown by the listener are caught and printed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (listener != null) {
                    listener.OnItemclick(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public CommunityListAdapter(Context context, int resource, SearchHistory dataSource, ItemClickListener listener) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataSource = dataSource;
        // reload runs before listener is assigned, which is harmless since listener is only read
        // when a row is clicked.
        reload();
        this.listener = listener;
    }

    /**
     * Each hint string becomes a new ItemData flagged isSearchItem with the text in searchText;
     * any earlier rows, results included, are discarded.
     */
    public void reload() {
        clear();
        ArrayList<String> items = dataSource.getHints();
        int size = items.size();
        for (int i=0; i<size; i++) {
            ItemData data = new ItemData();
            data.isSearchItem = true;
            data.searchText = items.get(i);
            add(data);
        }
    }

    /**
     * Mutates the caller's list: each of the first two current rows that is a hint is inserted
     * into it at that row's own index. Example: rows [h1, h2, ...] and items [r1, r2] give [h1,
     * h2, r1, r2], and if only row 1 is a hint, items becomes [r1, h2, r2]. The adapter is then
     * rebuilt from that list.
     */
    public void keepPinnedOnTop(ArrayList<ItemData> items) {
        int count = getCount();
        if (count > 2) {
            count = 2;
        }
        for (int i = 0; i<count; i++) {
            ItemData item = getItem(i);
            if (item.isSearchItem) {
                items.add(i, item);
            }
        }
        clear();
        for (int i = 0; i<items.size(); i++) {
            add(items.get(i));
        }
        notifyDataSetChanged();
    }

    public void filter(String newText) {
        reload();
        // Upper-casing both sides makes the prefix test case-insensitive; an empty string matches
        // every hint, and a null one throws.
        newText = newText.toUpperCase();
        int count = getCount();
        for (int i = 0; i<count; i++) {
            ItemData item = getItem(i);
            if (!item.searchText.toUpperCase().startsWith(newText)) {
                remove(item);
                // Stepping count and i back after a removal keeps the loop on the row that shifted
                // into slot i. Example: [Apple, Banana, Avocado] with "a" removes Banana at i=1,
                // then checks Avocado at i=1 with count 2.
                count--;
                i--;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(app.news.LayoutIds.itemLayout, parent, false);
        ItemData data = getItem(position);
        ImageView itemImageView = rowView.findViewById(ResourceIds.itemImageView);
        ImageView checkImageView = rowView.findViewById(ResourceIds.checkIconView);
        TextView itemTitleText = rowView.findViewById(ResourceIds.itemTitleView);
        RelativeLayout container = rowView.findViewById(ResourceIds.itemContainer);
        container.setTag(data);
        container.setOnClickListener(clickListener);

        if (data != null) {
            if (data.isSearchItem) {
                itemTitleText.setText(data.searchText);
                checkImageView.setVisibility(View.VISIBLE);
                checkImageView.setImageResource(DrawableIds.checkDrawable);
                itemImageView.setVisibility(View.GONE);
            } else {
                itemTitleText.setText(data.title);
                // Non-hint rows load the first media thumbnail when any media exists, otherwise
                // imageUrl, with Glide caching the source data on disk.
                if (data.media != null && data.media.size() > 0) {
                    checkImageView.setVisibility(View.GONE);
                    itemImageView.setVisibility(View.VISIBLE);
                    ItemMediaData Qdata = data.media.get(0);
                    ((RequestBuilder) Glide.with(context).load(Qdata.thumbPath).diskCacheStrategy(DiskCacheStrategy.DATA)).into(itemImageView);
                } else  {
                    checkImageView.setVisibility(View.GONE);
                    itemImageView.setVisibility(View.VISIBLE);
                    ((RequestBuilder) Glide.with(context).load(data.imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA)).into(itemImageView);
                }
            }

        }

        return rowView;
    }
}
