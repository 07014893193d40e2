/*
 * Backs a list that starts with keyword rows built from an ItemNameSource and can later have feed
 * items merged in below them. loadItems rebuilds the keyword rows, filter narrows them by prefix,
 * and mergeItems swaps in feed items while carrying keywords forward. getView turns each entry
 * into a row and routes taps to the ItemClickListener given to the constructor.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;

import res.R;

public class ItemListAdapter extends ArrayAdapter {
    Context context;
    LayoutInflater inflater;
    ItemNameSource itemSource;
    ItemClickListener listener;

    public ItemListAdapter(Context context, int resourceId, ItemNameSource itemPicker, ItemClickListener listener)
    {
        super(context, resourceId);

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemSource=itemPicker;

        loadItems();
        this.listener=listener;
    }

    public void loadItems() {
        // Clears first so repeated calls, such as from filter, never stack duplicate keyword rows.
        clear();

        ArrayList itemList=itemSource.getNames();
        int listSize=itemList.size();

        for(int x=0; x < listSize; x++)
        {
            ItemData idata = new ItemData();
            idata.isKeyword = true;
            idata.keyword = (String)itemList.get(x);
            add(idata);
        }
    }

    public void mergeItems(ArrayList feedItems){
        // keep keyword items among the first two at the top
        int count=getCount();
        if(count>2) {
            count=2;
        }

        // Only the first two slots are checked, and a keyword is inserted into feedItems at its
        // own index. E.g. current [A, B, x] with A and B keywords and feed [f1, f2] gives [A, B,
        // f1, f2]; if only slot 1 is a keyword, the result is [f1, B, f2].
        for(int x=0; x<count; x++){
            ItemData item=(ItemData)getItem(x);
            if(item.isKeyword){
                feedItems.add(x, item);
            }
        }

        clear();
        for(int x=0; x<feedItems.size(); x++){
            ItemData item=(ItemData)feedItems.get(x);
            add(item);
        }
        notifyDataSetChanged();
    }
    public void filter(String charText) {
        // Starting from loadItems means only keyword rows are filtered, and any merged feed items
        // are dropped.
        loadItems();
        // Matching is a case-insensitive prefix test: "ca" keeps "Cats" but drops "Scar"; an empty
        // string keeps every row.
        charText = charText.toUpperCase();

        for (int x = 0; x < getCount(); x++) {
            ItemData idata = (ItemData)getItem(x);

            String itemname=idata.keyword.toUpperCase();
            if (itemname.startsWith(charText) == false) {
                remove(idata);
                // Removing shifts later rows down by one, so the index steps back to examine the
                // row that moved into this slot.
                x--;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (listener != null) {
                    listener.OnItemclick(v);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = inflater.inflate(R.layout.item_list_row, parent, false);

        ItemData rowItem = (ItemData) getItem(position);
        ImageView horizontalPhotoView= rowView.findViewById(R.id.item_photo);
        ImageView nonlinkImageView= rowView.findViewById(R.id.item_icon);
        TextView itemTextView=rowView.findViewById(R.id.item_text);
        RelativeLayout rowLayout=rowView.findViewById(R.id.item_row);
        // The item goes in the row's tag so the click listener, which receives only the view, can
        // recover which entry was tapped.
        rowLayout.setTag(rowItem);
        rowLayout.setOnClickListener(itemClickListener);

        if(rowItem!=null) {

            if (rowItem.isKeyword) {
                itemTextView.setText(rowItem.keyword);
                nonlinkImageView.setVisibility(View.VISIBLE);
                nonlinkImageView.setImageResource(R.drawable.keyword_icon);
                horizontalPhotoView.setVisibility(View.GONE);
            }
            else {
                itemTextView.setText(rowItem.title);
                // Non-keyword rows prefer the first media entry's URL and fall back to imageUrl
                // when mediaList is null or empty.
                if(rowItem.mediaList!=null&&rowItem.mediaList.size()>0){
                    nonlinkImageView.setVisibility(View.GONE);
                    horizontalPhotoView.setVisibility(View.VISIBLE);
                    ItemMediaData imageData=(ItemMediaData)rowItem.mediaList.get(0);
                    // DATA caches the downloaded source bytes on disk, not the resized result.
                    Glide.with(context).load(imageData.url).diskCacheStrategy(DiskCacheStrategy.DATA).into(horizontalPhotoView);
                }
                else{
                    nonlinkImageView.setVisibility(View.GONE);
                    horizontalPhotoView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(rowItem.imageUrl).diskCacheStrategy(DiskCacheStrategy.DATA).into(horizontalPhotoView);
                }
            }
        }

        return rowView;
    }

    public interface ItemClickListener {
        void OnItemclick(View view);
    }

}
