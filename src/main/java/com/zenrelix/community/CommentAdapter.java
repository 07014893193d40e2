/*
 * Backs a RecyclerView of PostItem rows, each a header, a retry button or a comment. The view type
 * comes from the item's flags, and each type gets its own layout. The owning PostListFragment
 * supplies the retry and row click listeners and the activity used for image loading. Callers add
 * or remove the header and button rows at either end and swap the whole list through replaceItems,
 * while updateItem patches counts on a matching item in place. Structural changes call
 * notifyDataSetChanged, except in removeHeader and replaceItems, which never call it.
 */
package com.zenrelix.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.news.LayoutIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zenrelix.common.ItemData;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<ItemViewHolder2> {
    public ArrayList<PostItem> items;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; a null item
     * also maps to 0, the comment type.
     */
    private static int typeHeader = 2;
    private static int typeButton = 1;
    private static int typeComment = 0;
    Context context;
    PostListFragment listener;

    public CommentAdapter(Context context, PostListFragment listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * Inserts an empty header row at index 0 when first is true, otherwise appends it; existing
     * headers are not looked for, so repeated calls add repeated rows.
     */
    public void addHeader(boolean first) {
        try {
            PostItem item = new PostItem();
            item.isHeader = true;
            if (first) {
                items.add(0, item);
            } else {
                items.add(item);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same placement rule as addHeader, for the retry button row that onBindViewHolder wires to
     * the fragment's retryClickListener.
     */
    public void addButton(boolean first) {
        try {
            PostItem item = new PostItem();
            item.isButton = true;

            if (first) {
                items.add(0, item);
            } else {
                items.add(item);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last row is checked before the first, and at most one button is removed per call.
     * Removing the trailing button notifies before returning; the leading path notifies
     * even when nothing was removed.
     */
    public void removeButtonItem() {
        try {
            int count = items.size();
            // An empty list returns early so items.get(count - 1) is never called with -1.
            if (count == 0) {
                return;
            }

            PostItem item = items.get(count - 1);
            if (item != null && item.isButton) {
                items.remove(item);
                notifyDataSetChanged();
                return;
            }

            item = items.get(0);
            if (item != null && item.isButton) {
                items.remove(item);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors removeButtonItem for the header row: the last row is checked, then the first, and at
     * most one header is removed. It never calls notifyDataSetChanged, so the RecyclerView sees
     * the change only at a later notification.
     */
    public void removeHeader() {
        try {
            int count = items.size();
            if (count == 0) {
                return;
            }

            PostItem item = items.get(count -1);
            if (item != null && item.isHeader) {
                items.remove(item);
                return;
            }

            item = items.get(0);
            if (item != null && item.isHeader) {
                items.remove(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument leaves the current rows untouched; otherwise the rows are cleared and the
     * new list's references are added in order, with no notification sent here.
     */
    public void replaceItems(ArrayList<PostItem> newItems) {
        if (newItems == null) {
            return;
        }

        try {
            items.clear();
            for(int i=0; i<newItems.size(); i++) {
                PostItem item = newItems.get(i);
                items.add(item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag is checked before the button flag, and footer items fall through to the
        // comment type.
        PostItem item = items.get(position);
        if (item == null) {
            return 0;
        }

        if (item.isHeader) {
            return typeHeader;
        } else if (item.isButton) {
            return typeButton;
        } else {
            return typeComment;
        }
    }

    /**
     * Finds the first item whose data id equals newData's and copies the like count, comment count
     * and liked state into that existing ItemData, so anything sharing the object sees the change.
     * typeData is replaced only when both old and new itemType are 1 and the old typeData is
     * non-null. Items with null data are skipped, and the loop stops after the first match.
     */
    public void updateItem(ItemData newData) {
        try {
            for (int i = 0; i < items.size(); i++) {
                PostItem item = items.get(i);
                ItemData data = item.data;
                if (data != null && data.id == newData.id) {
                    data.likeCount = newData.likeCount;
                    data.commentCount = newData.commentCount;
                    data.liked = newData.liked;
                    try {
                        if (data.itemType == 1 && data.typeData != null && newData.itemType == 1) {
                            data.typeData = newData.typeData;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged();

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder2 holder, int position) {
        PostItem item = items.get(position);
        if (item == null) {
            return;
        }

        // Button rows only get the retry listener, and header and footer rows have nothing to
        // bind.
        if (item.isButton) {
            // button
            holder.menuButton.setOnClickListener(listener.retryClickListener);
            return;
        } else if (item.isHeader) {
            // header
            return;
        } else if (item.isFooter) {
            // footer
            return;
        } else {
            // Comment rows need a non-null item.data, because its title is read directly.
            holder.titleView.setText(item.data.title);
            holder.subtitleView.setText(item.subtitle);
            holder.authorView.setText(item.author);

            if (item.imageUrl != null) {
                // With no attached activity the method returns before any image request, leaving
                // whatever image the recycled holder last showed.
                if (listener.getActivity() == null) {
                    return;
                }

                ((RequestBuilder) Glide.with(listener.getActivity()).load(item.imageUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).into(holder.imageView);
                ((RequestBuilder) ((RequestBuilder) Glide.with(listener.getActivity()).asBitmap().load(item.imageUrl).centerCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).into(new BitmapImageViewTarget(holder.imageView) {
                    // Wraps the center-cropped bitmap in a RoundedBitmapDrawable set to circular,
                    // so the image is drawn as a circle.
                    @Override
                    protected void setResource(Bitmap resource) {
                        try {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.imageView.setImageDrawable(circularBitmapDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Clearing the Glide request before nulling the drawable stops a load started for
                // an earlier item from landing in this recycled view.
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public ItemViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only comment rows get the fragment's item click listener on the whole row, and a view
        // type matching none of the three codes yields null.
        if (viewType == typeButton) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.buttonItemLayout, parent, false);
            ItemViewHolder2 vh = new ItemViewHolder2(itemView);

            return vh;
        }

        if (viewType == typeHeader) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.headerItemLayout, parent, false);
            ItemViewHolder2 vh = new ItemViewHolder2(itemView);

            return vh;
        }

        if (viewType == typeComment) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.commentItemLayout, parent, false);
            itemView.setOnClickListener(listener.itemClickListener);
            ItemViewHolder2 vh = new ItemViewHolder2(itemView);

            return vh;
        }

        return null;
    }
}
