/*
 * Adapter for the community post list, backed by a raw list of ListRow objects that can hold
 * synthetic loading and header rows as well as real posts. Each row's flags choose its view type,
 * and the view type chooses the layout that onCreateViewHolder inflates. bindItem fills only real
 * post rows, setting their text and loading an avatar through Glide. The hosting PostListFragment
 * supplies the item and retry click listeners and its activity for image loads. setRows and
 * removeLoading change rows without notifying, so callers must call notifyDataSetChanged
 * afterwards.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenrelix.common.ItemData;

import java.util.ArrayList;

import app.news.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class PostAdapter extends RecyclerView.Adapter {
    /**
     * Holds ListRow instances. A null entry is typed as TYPE_ITEM (0) by getItemViewType, and
     * bindItem skips it.
     */
    public ArrayList rows;
    Context context;
    PostListFragment listener;

    private static int TYPE_HEADER = 1;
    private static int TYPE_LOADING = 2;
    private static int TYPE_ITEM = 0;


    public PostAdapter(Context context, PostListFragment listener) {
        this.context = context;
        this.listener = listener;
        rows = new ArrayList();
    }

    /**
     * Removes a loading row from the end, or, if the last row is not one, from the start. For [A,
     * B, loading] the last row goes, and for [loading, A] the first goes. At most one row is
     * removed, and no notification is sent.
     */
    public void removeLoading() {
        try {
            int position = rows.size();
            if (position == 0) {
                return;
            }

            int lastPosition = position - 1;
            ListRow lastRow = (ListRow) rows.get(lastPosition);
            if (lastRow != null && lastRow.isLoading) {
                rows.remove(lastRow);
                return;
            }

            ListRow firstRow = (ListRow) rows.get(0);
            if (firstRow != null && firstRow.isLoading) {
                rows.remove(firstRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same end-then-start search for a header row. notifyDataSetChanged runs only when
     * the last row is not a header, whether or not the first row was removed.
     */
    public void removeHeader() {
        try {
            int position = rows.size();
            if (position == 0) {
                return;
            }

            int lastPosition = position - 1;
            ListRow lastRow = (ListRow) rows.get(lastPosition);
            if (lastRow != null && lastRow.isHeader) {
                rows.remove(lastRow);
                return;
            }

            ListRow firstRow = (ListRow) rows.get(0);
            if (firstRow != null && firstRow.isHeader) {
                rows.remove(firstRow);
            }
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces all rows with the given list's entries, and a null list leaves rows untouched. Each
     * entry is cast to ListRow, so an entry of another type stops the copy partway and keeps the
     * rows added so far.
     */
    public void setRows(ArrayList list) {
        if (list == null) {
            return;
        }

        try {
            rows.clear();
            for (int i = 0; i < list.size(); i++) {
                ListRow listRow = (ListRow)list.get(i);
                rows.add(listRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the first row with the same item id and copies its counters. The poll options are replaced
     * only when both items are polls and the row already has a list.
     */
    public void updateItem(ItemData itemData) {
        try {
            for (int i = 0; i < rows.size(); i++) {
                ListRow listRow = (ListRow)rows.get(i);
                // Only the first matching row is updated, because the loop returns after it; any
                // other row with the same id keeps its old counters.
                if (listRow != null && listRow.item != null && listRow.item.id == itemData.id) {
                    listRow.item.likes = itemData.likes;
                    listRow.item.commentCount = itemData.commentCount;
                    listRow.item.viewCount = itemData.viewCount;

                    try {
                        // Type 1 marks a poll, matching the loader, which fills pollOptions only
                        // for type 1 items.
                        if (listRow.item.type == 1) {
                            if (listRow.item.pollOptions != null &&
                                    itemData.type == 1) {
                                listRow.item.pollOptions = itemData.pollOptions;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Flag order matters: a row marked both loading and header reports TYPE_LOADING.
        ListRow listRow = (ListRow)rows.get(position);
        if (listRow == null) {
            return 0;
        } else if (listRow.isLoading) {
            return TYPE_LOADING;
        } else if (listRow.isHeader) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PostViewHolder postViewHolder = (PostViewHolder) holder;
        bindItem(postViewHolder, position);
    }

    /**
     * Inserts a new loading row at index 0 or at the end and redraws the whole list; removeLoading
     * later finds it by checking those same two ends.
     */
    public void addLoading(boolean placeAtTop) {
        try {
            ListRow listRow = new ListRow();
            listRow.isLoading = true;
            if (placeAtTop) {
                rows.add(0, listRow);
            } else {
                rows.add(listRow);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addHeader(boolean placeAtTop) {
        try {
            ListRow listRow = new ListRow();
            listRow.isHeader = true;
            if (placeAtTop) {
                rows.add(0, listRow);
            } else {
                rows.add(listRow);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindItem(PostViewHolder holder, int position) {

        ListRow listRow = (ListRow) rows.get(position);
        if (listRow == null) {
            return;
        }

        // Header rows only get the fragment's retry listener on menuButton; loading and
        // placeholder rows keep their layout as inflated.
        if (listRow.isHeader) {
            holder.menuButton.setOnClickListener(listener.retryClick);
            return;
        } else if (listRow.isLoading) {
            return;
        } else if (listRow.isPlaceholder) {
            return;
        }


        // From here the row is a real post, so item must be non-null or this line throws.
        holder.titleText.setText(listRow.item.title);
        holder.countText.setText(listRow.title);
        holder.dateText.setText(listRow.subtitle);

        String url = listRow.imageUrl;
        if (url != null) {



            // Glide needs a live activity, so a detached fragment skips the image and leaves
            // whatever the recycled holder showed before.
            if (listener.getActivity() == null) {
                return;
            }

            RequestBuilder requestBuilder = Glide.with(listener.getActivity()).load(url);
            DiskCacheStrategy cacheStrategy = DiskCacheStrategy.DATA;
            ((RequestBuilder) requestBuilder.diskCacheStrategy(cacheStrategy)).into(holder.avatarImage);


            // This second request loads the same url as a circle-cropped bitmap into the same
            // ImageView and shows it as a circular RoundedBitmapDrawable. Both requests use DATA
            // disk caching.
            RequestBuilder glideUrl = (RequestBuilder) Glide
                    .with(listener.getActivity())
                    .asBitmap()
                    .load(url)
                    .circleCrop();
            ((RequestBuilder) glideUrl.diskCacheStrategy(cacheStrategy)).into(
                    new BitmapImageViewTarget(holder.avatarImage) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            try {
                                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                dr.setCircular(true);
                                holder.avatarImage.setImageDrawable(dr);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // With no url, any pending request for this recycled view is cleared so that an
            // earlier row's image cannot arrive later; then the view is emptied.
            Glide.with(holder.avatarImage).clear(holder.avatarImage);
            holder.avatarImage.setImageDrawable(null);
        }


    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only item views get the fragment's item click listener, and an unknown view type yields
        // null.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_post_list_header, parent, false);
            return new PostViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_post_list_loading, parent, false);
            return new PostViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_post_list_item, parent, false);
            view.setOnClickListener(listener.itemClick);
            return new PostViewHolder(view);
        }

        return null;
    }
}
