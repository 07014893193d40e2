/*
 * Turns an ItemDataList into news list rows, mixing real items with loading, error and ad rows,
 * which are ItemData entries with one flag set. The constructor picks the item layout from the
 * fragment's view type, and setData rebuilds the rows, adding ad rows at intervals from AppPrefs
 * for non-premium users in page mode. getView draws placeholders and ads in fresh views and binds
 * real items through a recycled ItemViewHolder. setButtons wires like, comment, share and save to
 * the fragment's itemActionListener. Every add, remove and setData method here sets
 * fragment.listIdle to false, and placeholders can sit at either end of the list.
 */
package com.zenrelix.news;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ads.NativeAdItem;
import ads.NativeAdManager;

import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.HtmlUtils;
import app.feed.TextFormatter;

import app.news.ColorIds;
import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.NewsLoader;
import app.news.ResourceIds;
import app.news.StringIds;

public class NewsAdapter extends ArrayAdapter<ItemData> {
    private LayoutInflater inflater;
    Resources resources = null;
    private NewsFragment fragment;
    /**
     * Compared against NewsFragment constants to pick itemLayout and to decide whether ad rows are
     * added.
     */
    private int viewType;
    private int listMode;
    private Context context;
    /**
     * The default layout, kept when viewType matches none of the checked constants.
     */
    private int itemLayout = LayoutIds.news_item;
    /**
     * The last list passed to setData.
     */
    private ItemDataList dataList;

    /**
     * All steps share one try block; on failure the error is logged, and fields after the failing
     * step keep their defaults, such as itemLayout staying news_item.
     */
    public NewsAdapter(Context context, NewsFragment fragment, int viewType, int mode) {
        super(context, 0);
        try {
            resources = context.getResources();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.fragment = fragment;
            listMode = mode;
            if (!AppPrefs.getInstance().isPremium()) {
                int x = NewsLoader.MODE_MAIN;
            }

            this.viewType = viewType;
            // The first matching constant decides the row layout; a value that matches none leaves
            // news_item in place.
            if (viewType == NewsFragment.initialMode) {
                itemLayout = LayoutIds.news_item;
            } else if (viewType == NewsFragment.MODE_REFRESH) {
                itemLayout = LayoutIds.news_item_refresh;
            } else if (viewType == NewsFragment.STREAM_TYPE_SECTIONS) {
                itemLayout = LayoutIds.news_item_sections;
            } else if (viewType == NewsFragment.MODE_PAGE) {
                itemLayout = LayoutIds.news_item_page;
            }

        } catch (Exception e) {
            Log.e("NewsAdapter", "", e);
        }

    }

    /**
     * Each action button gets the item and its holder under keyed tags plus the fragment's
     * itemActionListener, so both can be read back from whichever button is tapped.
     */
    private void setButtons(final ItemViewHolder holder, final ItemData item) {
        try {
            holder.likeButton.setTag(ResourceIds.item_tag, item);
            holder.likeButton.setTag(ResourceIds.holder_tag, holder);
            holder.likeButton.setOnClickListener(fragment.itemActionListener);

            // Like state comes from item.liked, with the icon tinted via SRC_IN in the liked or
            // not-liked colour.
            if (item.liked) {
                holder.likeButton.setImageResource(DrawableIds.ic_liked);
                holder.likeButton.setColorFilter(resources.getColor(ColorIds.liked), PorterDuff.Mode.SRC_IN);
            } else {
                holder.likeButton.setImageResource(DrawableIds.ic_like);
                holder.likeButton.setColorFilter(resources.getColor(ColorIds.not_liked), PorterDuff.Mode.SRC_IN);
            }

            holder.commentButton.setTag(ResourceIds.item_tag, item);
            holder.commentButton.setTag(ResourceIds.holder_tag, holder);
            holder.commentButton.setOnClickListener(fragment.itemActionListener);

            holder.shareButton.setTag(ResourceIds.item_tag, item);
            holder.shareButton.setTag(ResourceIds.holder_tag, holder);
            holder.shareButton.setOnClickListener(fragment.itemActionListener);

            holder.saveButton.setTag(ResourceIds.item_tag, item);
            holder.saveButton.setTag(ResourceIds.holder_tag, holder);
            holder.saveButton.setOnClickListener(fragment.itemActionListener);

            // Saved state is looked up in fragment.favorites by item id, not read from the item.
            if (!fragment.favorites.isFavorite(item.id)) {
                holder.saveButton.setImageResource(DrawableIds.ic_save);
            } else {
                holder.saveButton.setImageResource(DrawableIds.ic_saved);
            }
        } catch (Exception e) {
            Log.e("NewsAdapter", "setButtons", e);
        }

    }

    /**
     * Asks NativeAdManager for the ad at this list position, a count that includes ad and
     * placeholder rows. An ad gets a fresh view of its own layout, bound by the ad item and tagged
     * null, so item rows never recycle it as a holder.
     */
    private View setNativeAd(View v, ViewGroup parent, int position) {
        NativeAdItem adItem;

        try {
            adItem = NativeAdManager.getInstance().getAd(position);

            // With no ad available the row still needs a view, so an empty layout is inflated,
            // hidden and shrunk to 1 pixel; its layout params exist because it was inflated
            // against parent.
            if (adItem == null) {
                View noAdsView = inflater.inflate(LayoutIds.empty_ad_item, parent, false);
                noAdsView.setVisibility(View.GONE);
                noAdsView.getLayoutParams().height = 1;
                v = noAdsView;
                return v;
            }

            int layout = adItem.getLayoutId();

            // Inflating without a parent means the root layout params from the ad layout are not
            // applied.
            v = inflater.inflate(layout, null, false);
            v.setTag(null);

            adItem.bind(v, getContext());

        } catch (Exception e) {
            // On failure the error is logged and reported, and the last view assigned is returned,
            // which may be the recycled view passed in.
            Log.e("NewsAdapter", "setNativeAd", e);
            ErrorReporter.report(e);
        }

        return v;
    }

    /**
     * Inserts a loadingDummy row at the top when top is true and appends it otherwise;
     * removeLoadingDummy checks both ends, so either placement is undone.
     */
    public void addLoadingDummy(boolean top) {
        try {

            fragment.listIdle = false;
            ItemData item = new ItemData();

            item.loadingDummy = true;

            if (top) {
                insert(item, 0);
            } else {
                add(item);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("NewsAdapter", "addLoadingDummy", e);
        }

    }

    /**
     * Places an error row at the top or bottom, like addLoadingDummy; getView shows it with a
     * retry button that refreshes the fragment.
     */
    public void addLoadingError(boolean top) {
        try {
            ItemData item = new ItemData();

            fragment.listIdle = false;
            item.loadingError = true;

            if (top) {
                insert(item, 0);
            } else {
                add(item);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("NewsAdapter", "addLoadingError", e);
        }

    }

    /**
     * Checks the last row and then the first, removing each one that is a loading row, so dummies
     * at either end are cleared in one call. An empty list returns before any lookup. If the list
     * held only that dummy, the second lookup finds no row and throws, and the catch logs it.
     */
    public void removeLoadingDummy() {
        try {
            fragment.listIdle = false;
            int iCount = getCount();

            if (iCount == 0) {
                return;
            }

            ItemData dummy = getItem((iCount - 1));

            if (dummy != null && dummy.loadingDummy) {
                remove(dummy);
            }

            dummy = getItem(0);

            if (dummy != null && dummy.loadingDummy) {
                remove(dummy);
            }


        } catch (Exception e) {
            Log.e("NewsAdapter", "removeLoadingDummy", e);
        }

    }

    /**
     * Uses the same two-ended check as removeLoadingDummy, for loadingError rows.
     */
    public void removeLoadingError() {
        try {

            fragment.listIdle = false;
            int iCount = getCount();

            if (iCount == 0) {
                return;
            }
            ItemData dummy = getItem(iCount - 1);

            if (dummy != null && dummy.loadingError) {
                remove(dummy);
            }

            dummy = getItem(0);

            if (dummy != null && dummy.loadingError) {
                remove(dummy);
            }

        } catch (Exception e) {
            Log.e("NewsAdapter", "removeLoadingError", e);
        }

    }

    /**
     * Stores the list, clears every row including placeholders, and re-adds the items in order. A
     * null list changes nothing.
     */
    public void setData(ItemDataList dataList) {
        if (dataList == null) {
            return;
        }

        try {
            this.dataList = dataList;
            fragment.listIdle = false;

            boolean isPremium = AppPrefs.getInstance().isPremium();

            this.clear();

            int itemNumber = 0;

            for (int i = 0; i < this.dataList.items.size(); i++) {
                ItemData item = this.dataList.items.get(i);

                // Free users get an ad slot after the first block of items, then at a fixed interval
                if (!isPremium && viewType == NewsFragment.MODE_PAGE) {
                    // itemNumber counts only the data items added so far, not ads. With a small
                    // page size of 5 and a medium size of 10, an ad row goes before data item 5
                    // (itemNumber equals 5), then before items 15, 25 and so on, where itemNumber
                    // minus 5 is a positive multiple of 10; item 10 gets none, since 10 - 5 = 5. A
                    // list of 5 or fewer items gets no ad.
                    int effectiveSectionItemNumber = itemNumber - (AppPrefs.getInstance().getPageSizeSmall());
                    if (itemNumber == (AppPrefs.getInstance().getPageSizeSmall()) ||
                            (effectiveSectionItemNumber > 0 && effectiveSectionItemNumber % AppPrefs.getInstance().getPageSizeMedium() == 0)) {
                        ItemData adItem = new ItemData();
                        adItem.isAd = true;
                        this.add(adItem);
                    }
                }
                this.add(item);
                itemNumber++;
            }

        } catch (Exception e) {
            Log.e("NewsAdapter", "setData", e);
        }
    }

    /**
     * Loading, error and ad rows always get a fresh view and ignore the recycled one; only real
     * items go through the ItemViewHolder path.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ItemData item = getItem(position);
        // A null entry yields no view.
        if (item == null) {
            return null;
        }

        if (item.loadingDummy) {
            View progressbarView = inflater.inflate(LayoutIds.loading_item, parent, false);
            progressbarView.setTag(null);
            v = progressbarView;
            return v;

        } else if (item.loadingError) {
            View errorView = inflater.inflate(LayoutIds.news_error_item, parent, false);
            ImageButton retry = errorView.findViewById(ResourceIds.retry);
            if (retry != null) {
                // Retry calls this adapter's clickListener, which asks the fragment to refresh.
                retry.setOnClickListener(clickListener);
            }
            errorView.setTag(null);
            v = errorView;
            return v;

        } else if (item.isAd) {
            v = setNativeAd(v, parent, position);
            return v;

        }

        ItemViewHolder holder;
        // A new row view gets an ItemViewHolder that caches each child view after one lookup,
        // stored as the tag for reuse.
        if (v == null) {
            v = inflater.inflate(itemLayout, parent, false);
            holder = new ItemViewHolder();
            holder.title = v.findViewById(ResourceIds.title);
            holder.description = v.findViewById(ResourceIds.description);
            holder.summary = v.findViewById(ResourceIds.item_summary);
            holder.itemImage = v.findViewById(ResourceIds.item_image);
            holder.authorPicture = v.findViewById(ResourceIds.author_picture);
            holder.playArrow = v.findViewById(ResourceIds.play_arrow);
            holder.author = v.findViewById(ResourceIds.author);
            holder.authorLayout = v.findViewById(ResourceIds.author_layout);
            holder.publisher = v.findViewById(ResourceIds.publisher);
            holder.likeCount = v.findViewById(ResourceIds.like_count);
            holder.commentCount = v.findViewById(ResourceIds.comment_count);
            holder.likeButton = v.findViewById(ResourceIds.like_button);
            holder.commentButton = v.findViewById(ResourceIds.comment_button);
            holder.shareButton = v.findViewById(ResourceIds.share_button);
            holder.saveButton = v.findViewById(ResourceIds.save_button);

            holder.commentAuthorPicture = v.findViewById(ResourceIds.comment_author_picture);
            holder.commentAuthor = v.findViewById(ResourceIds.comment_author);
            holder.comment = v.findViewById(ResourceIds.comment);
            holder.commentDate = v.findViewById(ResourceIds.comment_date);
            holder.commentLayout = v.findViewById(ResourceIds.comment_layout);

            holder.commentCountText = v.findViewById(ResourceIds.comment_count_text);
            holder.likeCountText = v.findViewById(ResourceIds.like_count_text);

            holder.verticalLine = v.findViewById(ResourceIds.vertical_line);

            v.setTag(holder);

        } else {
            Object tag = v.getTag();

            // A recycled view without an ItemViewHolder tag came from an ad or placeholder row and
            // lacks the item layout, so a new one is inflated.
            if (tag == null || !(tag instanceof ItemViewHolder)) {
                v = inflater.inflate(itemLayout, parent, false);
                holder = new ItemViewHolder();
                holder.title = v.findViewById(ResourceIds.title);
                holder.description = v.findViewById(ResourceIds.description);
                holder.summary = v.findViewById(ResourceIds.item_summary);
                holder.itemImage = v.findViewById(ResourceIds.item_image);
                holder.playArrow = v.findViewById(ResourceIds.play_arrow);
                holder.authorPicture = v.findViewById(ResourceIds.author_picture);
                holder.author = v.findViewById(ResourceIds.author);
                holder.authorLayout = v.findViewById(ResourceIds.author_layout);
                holder.publisher = v.findViewById(ResourceIds.publisher);
                holder.likeCount = v.findViewById(ResourceIds.like_count);
                holder.commentCount = v.findViewById(ResourceIds.comment_count);
                holder.likeButton = v.findViewById(ResourceIds.like_button);
                holder.shareButton = v.findViewById(ResourceIds.share_button);
                holder.commentButton = v.findViewById(ResourceIds.comment_button);
                holder.saveButton = v.findViewById(ResourceIds.save_button);

                holder.commentAuthorPicture = v.findViewById(ResourceIds.comment_author_picture);
                holder.commentAuthor = v.findViewById(ResourceIds.comment_author);
                holder.comment = v.findViewById(ResourceIds.comment);
                holder.commentDate = v.findViewById(ResourceIds.comment_date);
                holder.commentLayout = v.findViewById(ResourceIds.comment_layout);

                holder.commentCountText = v.findViewById(ResourceIds.comment_count_text);
                holder.likeCountText = v.findViewById(ResourceIds.like_count_text);
                holder.verticalLine = v.findViewById(ResourceIds.vertical_line);

                v.setTag(holder);

            } else {
                holder = (ItemViewHolder) v.getTag();
            }
        }

        // holder.authorPicture is null when findViewById found no such view in the layout, hence
        // the check.
        ImageView thumbnail = holder.authorPicture;

        if (thumbnail != null) {
            // A null URL hides the picture; any non-null value, even an empty one, is handed to
            // Glide.
            if (item.authorPictureUrl != null) {
                thumbnail.setVisibility(View.VISIBLE);
                Glide.with(fragment.getActivity())
                        .load(item.authorPictureUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(holder.authorPicture);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
        }

        try {

            // Only the first comment is shown as a preview.
            if (item.comments != null && item.comments.size() > 0) {
                CommentItemData comment = item.comments.get(0);

                if (comment != null) {
                    holder.commentLayout.setVisibility(View.VISIBLE);

                    Glide.with(fragment.getActivity())
                            .load(comment.userPictureUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(holder.commentAuthorPicture);


                    holder.commentAuthor.setText(comment.userName);

                    Spannable content = TextFormatter.format(fragment.getActivity(), comment.text);
                    holder.comment.setText(content);

                    holder.commentDate.setText(comment.date);
                }
            } else {
                // Clearing each preview field keeps a recycled row from showing the previous
                // item's comment.
                holder.commentLayout.setVisibility(View.GONE);
                holder.commentAuthorPicture.setImageDrawable(null);

                holder.commentAuthor.setText("");

                holder.comment.setText("");
                holder.commentDate.setText("");
            }

            if (holder.verticalLine != null) {
                holder.verticalLine.setBackgroundColor(AppPrefs.getInstance().getCardColor());
            }

            // The play arrow shows only when mediaType equals 1.
            if (item.mediaType == 1) {
                holder.playArrow.setVisibility(View.VISIBLE);
            } else {
                holder.playArrow.setVisibility(View.GONE);
            }

            setButtons(holder, item);

            holder.title.setText(item.title);
            String likeCount = String.valueOf(item.likes);
            String commentCount = String.valueOf(item.commentCount);
            holder.likeCount.setText(likeCount);
            holder.commentCount.setText(commentCount);

            // The singular label is used only for a count of exactly 1; 0 and larger counts take
            // the plural.
            if (item.likes == 1) {
                holder.likeCountText.setText(resources.getString(StringIds.like));
            } else {
                holder.likeCountText.setText(resources.getString(StringIds.likes));
            }

            if (item.commentCount == 1) {
                holder.commentCountText.setText(resources.getString(StringIds.comment));
            } else {
                holder.commentCountText.setText(resources.getString(StringIds.comments));
            }

            if (item.subtitle != null && item.subtitle.length() > 0) {
                holder.description.setText(item.subtitle);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }


            if (item.author != null && item.author.length() > 0) {
                holder.authorLayout.setVisibility(View.VISIBLE);
                // feed_author is a format pattern that the author name fills in, as in the detail
                // header.
                holder.author.setText(String.format(context.getString(StringIds.feed_author), item.author));
            } else {
                holder.authorLayout.setVisibility(View.GONE);
            }


            holder.publisher.setText(item.publisher);

            // The body HTML is reduced to plain text, and its newlines, carriage returns and tabs
            // become spaces. Text longer than 80 characters, say 200, is cut to its first 80 with
            // a leading space and an ellipsis, then followed by the expand string in gray and
            // underlined. The result is parsed as HTML again so that markup renders; text of 80 or
            // fewer characters is parsed unchanged.
            if (holder.summary != null && item.body != null && item.body.length() > 0) {
                holder.summary.setVisibility(View.VISIBLE);
                String description = HtmlUtils.fromHtml(item.body, null, null).toString();
                description = description.replaceAll("[\n\r\t]", " ");
                if (description.length() > 80) {
                    String verbatim = " " + description.substring(0, 80) + "...  ";
                    String toExpand = "<font color='gray'><u>" + context.getResources().getString(StringIds.expand) + "</u></font>";
                    description = verbatim + toExpand;
                }
                holder.summary.setText(HtmlUtils.fromHtml(description, null, null));
            } else if (holder.summary != null) {
                holder.summary.setVisibility(View.GONE);
            }


            // Only the first media entry's thumbnail is shown; without media the image is cleared
            // and hidden, so a recycled row drops its old picture.
            if (item.media != null && item.media.size() > 0) {
                Glide.with(fragment.getActivity())
                        .load(item.media.get(0).thumbPath)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(holder.itemImage);
                holder.itemImage.setVisibility(View.VISIBLE);

            } else {
                holder.itemImage.setImageDrawable(null);
                holder.itemImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Log.e("NewsAdapter", "getView", e);
        }

        return v;
    }

    /**
     * Used only by retry buttons on error rows.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            fragment.refresh();
        }
    };
}
