/*
 * Turns an ItemDataList into a flat list of RecyclerView rows: posts, polls, ad rows, a load-more
 * row, loading and error rows, and an end marker. setData rebuilds items and spaces ad rows
 * between the data items, and the add and remove methods put single status rows at the head or the
 * tail. For each position, getItemViewType maps the row's flags to a view type number,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it
 * through setLinks, bindText, bindImages and setButtons, or through pollAdapter for polls. Clicks
 * go to listeners held by the fragment, with the item and holder attached to views as tags.
 * dataList is read while rows are created and bound, so setData has to run first.
 */
package com.zenrelix.community;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;

import ads.NativeAdItem;
import ads.NativeAdManager;
import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.HtmlUtils;
import app.feed.TextFormatter;
import app.news.ColorIds;
import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;

import java.util.ArrayList;

public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnSelectListener {
    private final static String TAG = "ForumAdapter";
    /**
     * Fixed in the constructor. In compact mode bodies are shown in full as plain formatted text
     * and the five link fields are filled, while reply buttons and the author footer are hidden.
     */
    boolean compact = false;
    /**
     * Rows in display order. Data items are mixed with rows built in this class, each of which
     * carries a single flag: isAd, loadMore, loadingDummy, loadingError or endMarker. Indexes in
     * this list are the adapter positions used by every bind and view type call.
     */
    public ArrayList<ItemData> items;
    CommunityFragment fragment;
    Context context;
    /**
     * One of three conditions under which setData inserts ad rows; the user must also be
     * non-premium and the list not selected.
     */
    boolean showAds;
    LayoutInflater inflater;
    Resources resources = null;
    /**
     * The list last passed to setData. Its isLocked and parentId decide the report button, the
     * footer and the end-row layout.
     */
    ItemDataList dataList;
    WeakHandler helper = new WeakHandler(this);
    /**
     * Lays out the rows of type 1 items from onBindViewHolder.
     */
    PollCardRenderer pollAdapter;

    public CommunityAdapter(@NonNull Context context, @NonNull CommunityFragment fragment, boolean compact, boolean showAds) {
        super();
        this.showAds = showAds;
        // Any failure here is only logged, so later fields keep their defaults. items in
        // particular can stay null, which getItemCount treats as an empty list.
        try {
            resources = context.getResources();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.fragment = fragment;
            this.compact = compact;
            AppPrefs.getInstance().isPremium();
            items = new ArrayList<>();
            pollAdapter = new PollCardRenderer(context, fragment);
        } catch (Exception e) {
            Log.e(TAG, "forum adapter onCreate", e);
        }
    }

    @Override
    public void onSelected(int order, int itemId, int position) {

    }

    /**
     * Removes at most one loading row, checking the tail before the head, which are the two places
     * addLoadingDummy can put it. This method calls no notify method itself.
     */
    public void removeLoadingDummy() {
        try {
            CommunityFragment forumFragment = fragment;
            // Resets the fragment's userScrolled flag, as every status-row change in this class
            // does.
            forumFragment.userScrolled = false;
            int size = items.size();
            if (size == 0) {
                return;
            }
            ItemData idata = items.get(size - 1);
            if (idata != null && idata.loadingDummy == true) {
                items.remove(idata);
                return;
            }
            idata = items.get(0);
            if (idata != null && idata.loadingDummy == true) {
                items.remove(idata);
            }
        } catch (Exception e) {
            Log.e(TAG, "removeLoadingDummy", e);
        }
    }

    /**
     * Uses the same tail-then-head search as removeLoadingDummy. notifyDataSetChanged is reached
     * only when the tail row was not an error row.
     */
    public void removeLoadingError() {
        try {
            CommunityFragment forumFragment = fragment;
            forumFragment.userScrolled = false;
            int size = items.size();
            if (size == 0) {
                return;
            }
            ItemData idata = items.get(size - 1);
            if (idata != null && idata.loadingError == true) {
                items.remove(idata);
                return;
            }
            idata = items.get(0);
            if (idata != null && idata.loadingError == true) {
                items.remove(idata);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "removeLoadingError", e);
        }
    }

    public void removeEndMarker() {
        try {
            // Only the last row is checked, because addEndMarker always appends.
            int size = getItemCount();
            if (size == 0) {
                return;
            }
            ItemData idata = (ItemData) items.get(size - 1);
            if (idata != null && idata.endMarker == true) {
                items.remove(idata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored and the current rows are kept. Apart from the addEndMarker path,
     * setData calls no notify method.
     */
    public void setData(ItemDataList data) {
        if (data == null) {
            return;
        }
        try {
            this.dataList = data;
            fragment.userScrolled = false;
            boolean premium = AppPrefs.getInstance().isPremium();
            // The rows are rebuilt from scratch, so earlier ad and status rows are dropped along
            // with the old data.
            items.clear();
            // Counts only data items already added, not ad rows, so the ad spacing is measured in
            // data items.
            int adCounter = 0;
            for (int i = 0; i < dataList.items.size(); i++) {
                ItemData d = dataList.items.get(i);
                // Insert an ad placeholder at the first ad position and then at every interval after it
                if (!premium && !dataList.selected && showAds) {
                    // Worked example with pageSizeSmall 5 and pageSizeMedium 10: adCounter is 5
                    // before the sixth data item, so an ad row goes there. At that point mod is 0
                    // and fails the mod > 0 test, so the next ads come before the data items at
                    // adCounter 15 and 25.
                    int mod = adCounter - AppPrefs.getInstance().getPageSizeSmall();
                    if (adCounter == AppPrefs.getInstance().getPageSizeSmall() || (mod > 0 && mod % AppPrefs.getInstance().getPageSizeMedium() == 0)) {
                        ItemData adItemData = new ItemData();
                        adItemData.isAd = true;
                        items.add(adItemData);
                    }
                }
                items.add(d);
                adCounter++;
            }

            // items was just cleared, so it is empty here only when the new list had no items.
            // Otherwise the tail is a data item, and removeEndMarker leaves it unless that item
            // carries endMarker.
            if (items.size() == 0) {
                addEndMarker();
            } else {
                removeEndMarker();
            }

            // A selected list gets no ad rows and ends with a load-more row. When the selected
            // list is empty, the load-more row comes after the end marker.
            if (dataList.selected) {
                ItemData ldata = new ItemData();
                ldata.loadMore = true;
                items.add(ldata);
            }
        } catch (Exception e) {
            Log.e(TAG, "setData", e);
        }
    }

    /**
     * Matches on id and updates only the first match. Only reply count, level and liked state
     * are copied. Polls are replaced only when both items have type 1 and the existing item
     * already has polls.
     */
    public void updateItem(ItemData data) {
        try {
            for (int i = 0; i < items.size(); i++) {
                ItemData d = items.get(i);
                // Ids are compared with == and the loop stops at the first hit, so any later row
                // with the same id keeps its old values.
                if (d.id == data.id) {
                    d.commentCount = data.commentCount;
                    d.likes = data.likes;
                    d.liked = data.liked;
                    // The poll copy has its own try, so a failure there is logged and the refresh
                    // below still runs.
                    try {
                        if (d.type == 1 && d.pollOptions != null && data.type == 1) {
                            d.pollOptions = data.pollOptions;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    // The whole list is refreshed, not just this one position.
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "", e);
        }
    }

    @Override
    public int getItemCount() {
        // items is null only when the constructor failed before creating it.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Shows up to five links from a "!!!"-separated string; only in compact mode.
     */
    private void setLinks(@NonNull CommentViewHolder holder, String links) {
        // All five fields are cleared and hidden first. Outside compact mode the method stops with
        // them hidden. In compact mode each field stays hidden unless its part is non-empty and is
        // neither "none" nor "null".
        try {
            holder.titleText.setText("");
            holder.titleText.setVisibility(View.GONE);
            holder.subtitleText.setText("");
            holder.subtitleText.setVisibility(View.GONE);
            holder.countText.setText("");
            holder.countText.setVisibility(View.GONE);
            holder.voteText.setText("");
            holder.voteText.setVisibility(View.GONE);
            holder.timeText.setText("");
            holder.timeText.setVisibility(View.GONE);

            if (!compact) {
                return;
            }

            if (links == null || links.length() <= 0) {
                return;
            }

            // String.split drops trailing empty parts, and parts past the fifth are ignored. For
            // "Rome!!!none!!!3" the title shows Rome, the subtitle stays hidden and the count
            // shows 3.
            String[] arr = links.split("!!!");
            for (int i = 0; i < arr.length; i++) {
                if (i == 0 && arr[0].length() > 0 && arr[0].contentEquals("none") == false && arr[0].contentEquals("null") == false) {
                    holder.titleText.setText(arr[0]);
                    holder.titleText.setVisibility(View.VISIBLE);
                }
                if (i == 1 && arr[1].length() > 0 && arr[1].contentEquals("none") == false && arr[1].contentEquals("null") == false) {
                    holder.subtitleText.setText(arr[1]);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
                if (i == 2 && arr[2].length() > 0 && arr[2].contentEquals("none") == false && arr[2].contentEquals("null") == false) {
                    holder.countText.setText(arr[2]);
                    holder.countText.setVisibility(View.VISIBLE);
                }
                if (i == 3 && arr[3].length() > 0 && arr[3].contentEquals("none") == false && arr[3].contentEquals("null") == false) {
                    holder.voteText.setText(arr[3]);
                    holder.voteText.setVisibility(View.VISIBLE);
                }
                if (i == 4 && arr[4].length() > 0 && arr[4].contentEquals("none") == false && arr[4].contentEquals("null") == false) {
                    holder.timeText.setText(arr[4]);
                    holder.timeText.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {
            Log.e(TAG, "setLinks", e);
        }
    }

    /**
     * Hides image slots that a recycled holder may still show from an earlier item. Slot 0 covers
     * both avatarIcon and badgeIcon, since bindImages uses one or the other.
     */
    private void resetImages(@NonNull CommentViewHolder holder, @NonNull ItemData data) {

        if (data.media == null) {
            holder.avatarIcon.setVisibility(View.GONE);
            holder.avatarIcon.setImageDrawable(null);
            holder.badgeIcon.setVisibility(View.GONE);
            holder.badgeIcon.setImageDrawable(null);

            holder.photoIcon.setVisibility(View.GONE);
            holder.photoIcon.setImageDrawable(null);
            holder.flagIcon.setVisibility(View.GONE);
            holder.flagIcon.setImageDrawable(null);
            holder.shareIcon.setVisibility(View.GONE);
            holder.shareIcon.setImageDrawable(null);
            holder.pinIcon.setVisibility(View.GONE);
            holder.pinIcon.setImageDrawable(null);

            holder.actionRow.setVisibility(View.GONE);
            holder.imageFrame.setVisibility(View.GONE);
            holder.multiImageFrame.setVisibility(View.GONE);

        } else {
            // When media is present, only the slots past media.size() are cleared, and only if
            // visible. For two images, slots 2 to 4 (flag, share, pin) are hidden, and slots 0 and
            // 1 are left for bindImages. An empty media list clears all five slots.
            holder.actionRow.setVisibility(View.VISIBLE);
            // Hide image slots beyond the number of images of this item
            int size = data.media.size();
            for (int i = size; i < 5; i++) {
                if (i == 0) {
                    if (holder.avatarIcon.getVisibility() == View.VISIBLE) {
                        holder.avatarIcon.setVisibility(View.GONE);
                        holder.avatarIcon.setImageDrawable(null);
                    }
                    if (holder.badgeIcon.getVisibility() == View.VISIBLE) {
                        holder.badgeIcon.setVisibility(View.GONE);
                        holder.badgeIcon.setImageDrawable(null);
                    }
                }
                if (i == 1) {
                    if (holder.photoIcon.getVisibility() == View.VISIBLE) {
                        holder.photoIcon.setVisibility(View.GONE);
                        holder.photoIcon.setImageDrawable(null);
                    }
                }
                if (i == 2) {
                    if (holder.flagIcon.getVisibility() == View.VISIBLE) {
                        holder.flagIcon.setVisibility(View.GONE);
                        holder.flagIcon.setImageDrawable(null);
                    }
                }
                if (i == 3) {
                    if (holder.shareIcon.getVisibility() == View.VISIBLE) {
                        holder.shareIcon.setVisibility(View.GONE);
                        holder.shareIcon.setImageDrawable(null);
                    }
                }
                if (i == 4) {
                    if (holder.pinIcon.getVisibility() == View.VISIBLE) {
                        holder.pinIcon.setVisibility(View.GONE);
                        holder.pinIcon.setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Shows up to five thumbnails, and media entries past the fifth are ignored. A single image
     * goes to badgeIcon with multiImageFrame hidden. Two or more put the first in avatarIcon
     * inside multiImageFrame, then fill photoIcon, flagIcon, shareIcon and pinIcon in order.
     */
    private void bindImages(@NonNull CommentViewHolder holder, @NonNull ItemData data) {

        // The reset comes first, so slots left over from an earlier item with more images are
        // hidden before the new ones are made visible.
        resetImages(holder, data);
        if (data.media != null && data.media.size() > 0) {

            holder.touchFrame.setVisibility(View.VISIBLE);
            holder.actionRow.setVisibility(View.VISIBLE);
            holder.imageFrame.setVisibility(View.VISIBLE);
            int size = data.media.size();
            for (int i = 0; i < size; i++) {

                String fileName = data.media.get(i).thumbPath;
                if (i == 0) {
                    if (size == 1) {
                        holder.badgeIcon.setVisibility(View.VISIBLE);
                        holder.avatarIcon.setVisibility(View.GONE);
                        holder.multiImageFrame.setVisibility(View.GONE);
                        // DiskCacheStrategy.DATA makes Glide keep the fetched source data on disk,
                        // not the resized result.
                        Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.badgeIcon);
                    } else {
                        holder.multiImageFrame.setVisibility(View.VISIBLE);
                        holder.avatarIcon.setVisibility(View.VISIBLE);
                        holder.badgeIcon.setVisibility(View.GONE);
                        Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.avatarIcon);
                    }
                }

                if (i == 1) {
                    holder.photoIcon.setVisibility(View.VISIBLE);
                    Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.photoIcon);
                }

                if (i == 2) {
                    holder.flagIcon.setVisibility(View.VISIBLE);
                    Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.flagIcon);
                }

                if (i == 3) {
                    holder.shareIcon.setVisibility(View.VISIBLE);
                    Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.shareIcon);
                }

                if (i == 4) {
                    holder.pinIcon.setVisibility(View.VISIBLE);
                    Glide.with(fragment.getActivity()).load(fileName).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.pinIcon);
                }

            }
        } else {
            // Covers both a null and an empty media list, and hides the action row that
            // resetImages may have just made visible.
            holder.actionRow.setVisibility(View.GONE);
            holder.touchFrame.setVisibility(View.GONE);
        }

    }

    private void bindText(@NonNull CommentViewHolder holder, @NonNull ItemData data) {
        Spannable formattedBody;
        if (compact) {
            if (holder.bodyText != null && data.body != null && data.body.length() > 0) {
                holder.bodyText.setVisibility(View.VISIBLE);
                // The body is parsed as HTML and turned back into a plain string, so its markup is
                // dropped before TextFormatter adds its own spans.
                Spanned tmpHtml = HtmlUtils.fromHtml(data.body, null, null);
                formattedBody = TextFormatter.format(context, tmpHtml.toString());
                holder.bodyText.setText(formattedBody);
            } else {
                holder.bodyText.setVisibility(View.GONE);
            }
        } else {
            if (holder.bodyText != null && data.body != null && data.body.length() > 0) {
                holder.bodyText.setVisibility(View.VISIBLE);
                // Long bodies are cut to 100 characters and followed by a "more" link
                if (data.body.length() > 100) {
                    // TextFormatter receives the raw characters 0 to 99 of the unparsed body. A
                    // 250-character body therefore shows those 100 characters followed by the
                    // tinted, underlined read_more text.
                    String shortBody = data.body.substring(0, 100);
                    formattedBody = TextFormatter.format(context, shortBody);
                    Spannable tmpHtml = (Spannable) HtmlUtils.fromHtml("<font color='#586c95'>...&nbsp<u>" + resources.getString(StringIds.read_more) + "</u></font>", null, null);
                    SpannableStringBuilder largeTiti = new SpannableStringBuilder();
                    largeTiti.append(formattedBody);
                    largeTiti.append(tmpHtml);
                    holder.bodyText.setText(largeTiti);
                } else {
                    formattedBody = TextFormatter.format(context, data.body);
                    holder.bodyText.setText(formattedBody);
                }
            } else {
                holder.bodyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each action view gets the item and its holder as keyed tags. This lets the fragment's one
     * shared itemActionClickListener tell which row and which button was used.
     */
    private void setButtons(@NonNull CommentViewHolder holder, @NonNull ItemData data) {
        try {
            holder.likeButton.setTag(ResourceIds.tag_item_data, data);
            holder.likeButton.setTag(ResourceIds.tag_view_holder, holder);
            holder.likeButton.setOnClickListener(fragment.itemActionClickListener);
            // The icon and tint follow data.liked, so after updateItem copies a new liked state,
            // the next bind shows it.
            if (data.liked) {
                holder.likeButton.setImageResource(DrawableIds.ic_liked);
                holder.likeButton.setColorFilter(resources.getColor(ColorIds.liked_tint), PorterDuff.Mode.SRC_IN);
            } else {
                holder.likeButton.setImageResource(DrawableIds.ic_like);
                holder.likeButton.setColorFilter(resources.getColor(ColorIds.like_tint), PorterDuff.Mode.SRC_IN);
            }

            // Reply is offered only outside compact mode and only on items that are not themselves
            // replies.
            if(compact || data.replyTo != null) {
                holder.replyButton.setVisibility(View.GONE);
            } else {
                holder.replyButton.setTag(ResourceIds.tag_item_data, data);
                holder.replyButton.setTag(ResourceIds.tag_view_holder, holder);
                holder.replyButton.setOnClickListener(fragment.itemActionClickListener);
                holder.replyButton.setVisibility(View.VISIBLE);
            }
            // The delete button gets its tags and listener on every row; this method does not
            // change its visibility.
            holder.deleteButton.setTag(ResourceIds.tag_item_data, data);
            holder.deleteButton.setTag(ResourceIds.tag_view_holder, holder);
            holder.deleteButton.setOnClickListener(fragment.itemActionClickListener);

            // On the user's own item, the more button is hidden. Report shows only when the list
            // is locked, parentId is -1 and the item is not a reply, so an own top-level post in a
            // locked list with parentId 5 gets neither button. Other users' items show more and
            // never report.
            if(data.userId == AppPrefs.getInstance().getUserId()) {
                holder.moreButton.setVisibility(View.GONE);
                if(dataList.isLocked == false || dataList.parentId != -1) {
                    holder.reportButton.setVisibility(View.GONE);
                } else {
                    if(data.replyTo != null) {
                        holder.reportButton.setVisibility(View.GONE);
                    } else {
                        holder.reportButton.setColorFilter(resources.getColor(ColorIds.report_tint));
                        holder.reportButton.setTag(ResourceIds.tag_item_data, data);
                        holder.reportButton.setTag(ResourceIds.tag_view_holder, holder);
                        holder.reportButton.setOnClickListener(fragment.itemActionClickListener);
                        holder.reportButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.moreButton.setTag(ResourceIds.tag_item_data, data);
                holder.moreButton.setTag(ResourceIds.tag_view_holder, holder);
                holder.moreButton.setOnClickListener(fragment.itemActionClickListener);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.reportButton.setVisibility(View.GONE);
            }
            if (data.media != null && data.media.size() > 0) {
                int size = data.media.size();
                // The image index tag matches the position in media. A single image uses
                // badgeIcon and several use avatarIcon, the same split as in bindImages.
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        if (size == 1) {
                            holder.badgeIcon.setOnClickListener(fragment.imageClickListener);
                            holder.badgeIcon.setTag(StringIds.tag_image_item, data);
                            holder.badgeIcon.setTag(StringIds.tag_image_extra, null);
                            holder.badgeIcon.setTag(StringIds.tag_image_index, 0);
                        } else {
                            holder.avatarIcon.setOnClickListener(fragment.imageClickListener);
                            holder.avatarIcon.setTag(StringIds.tag_image_item, data);
                            holder.avatarIcon.setTag(StringIds.tag_image_extra, null);
                            holder.avatarIcon.setTag(StringIds.tag_image_index, 0);
                        }
                    }
                    if (i == 1) {
                        holder.photoIcon.setOnClickListener(fragment.imageClickListener);
                        holder.photoIcon.setTag(StringIds.tag_image_item, data);
                        holder.photoIcon.setTag(StringIds.tag_image_extra, null);
                        holder.photoIcon.setTag(StringIds.tag_image_index, 1);
                    }

                    if (i == 2) {
                        holder.flagIcon.setOnClickListener(fragment.imageClickListener);
                        holder.flagIcon.setTag(StringIds.tag_image_item, data);
                        holder.flagIcon.setTag(StringIds.tag_image_extra, null);
                        holder.flagIcon.setTag(StringIds.tag_image_index, 2);
                    }

                    if (i == 3) {
                        holder.shareIcon.setOnClickListener(fragment.imageClickListener);
                        holder.shareIcon.setTag(StringIds.tag_image_item, data);
                        holder.shareIcon.setTag(StringIds.tag_image_extra, null);
                        holder.shareIcon.setTag(StringIds.tag_image_index, 3);
                    }

                    if (i == 4) {
                        holder.pinIcon.setOnClickListener(fragment.imageClickListener);
                        holder.pinIcon.setTag(StringIds.tag_image_item, data);
                        holder.pinIcon.setTag(StringIds.tag_image_extra, null);
                        holder.pinIcon.setTag(StringIds.tag_image_index, 4);
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setButtons", e);
        }
    }

    private void bindNativeAd(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            // Ads are fetched from NativeAdManager by adapter position, so the row's index in
            // items is the lookup key.
            NativeAdItem nativeAdItem = NativeAdManager.getInstance().getAd(position);
            // With no ad for this position, the row stays in items but is hidden and collapsed to
            // 1 pixel high.
            if (nativeAdItem == null) {
                adViewHolder.adContainer.setVisibility(View.GONE);
                adViewHolder.adContainer.getLayoutParams().height = 1;
            } else if (adViewHolder.position != nativeAdItem.adPosition) {
                adViewHolder.adContainer.setVisibility(View.VISIBLE);
                adViewHolder.adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                NativeAdView nativeAdView = null;
                // When the ad item has no view, populate receives null and the holder's
                // NativeAdView is hidden.
                if(nativeAdItem.getAdView() == null) {
                    adViewHolder.nativeAdView.setVisibility(View.GONE);
                } else {
                    nativeAdView = adViewHolder.nativeAdView;
                }
                adViewHolder.position = nativeAdItem.adPosition;
                nativeAdItem.populate(nativeAdView, context);
            }
        } catch (Exception e) {
            Log.e(TAG, "setNAtiveAd", e);
            // Failures are logged and also passed to ErrorReporter.
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderA, int position) {

        ItemData data;
        try {
            // Rows without content return early: end, load-more and loading rows bind nothing, and
            // error rows only get the fragment's reload listener. Ad rows are filled by
            // bindNativeAd.
            data = items.get(position);
            if (data.endMarker == true) {
                return;
            }
            if (data.isAd == true) {
                bindNativeAd(holderA, position);
                return;
            } else if (data.loadMore == true) {
                return;
            } else if (data.loadingError == true) {
                ImageButtonViewHolder bHolder = (ImageButtonViewHolder) holderA;
                bHolder.imageButton.setOnClickListener(fragment.reloadClickListener);
                return;
            } else if (data.loadingDummy == true) {
                return;
            }

            final CommentViewHolder holder = (CommentViewHolder) holderA;
            // The item id is stored on the holder under the field name scrollOffset.
            holder.scrollOffset = data.id;

            if (holder.rootLayout != null) {
                // rootLayout is shown only for items whose explicit equals 1, and tapping it calls
                // the fragment's dismissClickListener.
                if (data.explicit == 1) {
                    holder.rootLayout.setVisibility(View.VISIBLE);
                    holder.rootLayout.setOnClickListener(fragment.dismissClickListener);
                } else {
                    holder.rootLayout.setVisibility(View.GONE);
                }
            }

            if (holder.menuButton != null) {
                if (data.userThumb != null) {
                    holder.menuButton.setVisibility(View.VISIBLE);

                    FragmentActivity activity = fragment.getActivity();
                    // The tag is cleared before loading, so a recycled holder does not keep the
                    // previous item. The tag and the profile listener are set again only once the
                    // circular bitmap arrives.
                    holder.menuButton.setTag(null);

                    // With no activity, the bind stops here, and the rest of the row keeps
                    // whatever it showed in its last use.
                    if (activity == null) {
                        return;
                    }

                    // The plain drawable appears first. The bitmap request below loads the same
                    // URL center-cropped and then replaces it with a circular drawable.
                    RequestBuilder<Drawable> request = Glide
                            .with(fragment.getActivity()).load(data.userThumb).diskCacheStrategy(DiskCacheStrategy.DATA);
                    request.into(holder.menuButton);

                    // Replace the image with a circular version once the bitmap is loaded
                    Glide.with(fragment.getActivity()).asBitmap().load(data.userThumb).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(new BitmapImageViewTarget(holder.menuButton) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    try {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(resources, resource);
                                        circularBitmapDrawable.setCircular(true);
                                        holder.menuButton.setImageDrawable(circularBitmapDrawable);
                                        holder.menuButton.setTag(data);
                                        holder.menuButton.setOnClickListener(fragment.profileClickListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else {
                    holder.menuButton.setVisibility(View.GONE);
                }
            }

            // Only the first entry of comments is shown as a preview. If that entry is not a
            // CommentItemData, the cast throws and the bind ends in the catch at the bottom.
            if (data.comments != null && data.comments.size() > 0) {
                holder.replies = data.comments;
                holder.maxScroll = 0;
                CommentItemData commentItemData = (CommentItemData) holder.replies.get(0);
                if(commentItemData != null) {
                    holder.highlightView.setVisibility(View.VISIBLE);

                    Glide.with(fragment.getActivity()).asBitmap().load(commentItemData.userPictureUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(new BitmapImageViewTarget(holder.avatarImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(resources, resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.avatarImage.setImageDrawable(circularBitmapDrawable);
                                }
                            });

                    // The preview text goes into dateText, and the preview's like count is
                    // formatted with comment_likes_format.
                    Spannable spanText = TextFormatter.format(fragment.getActivity(), commentItemData.text);
                    holder.dateText.setText(spanText);
                    holder.likeText.setText(String.format(context.getString(StringIds.comment_likes_format), commentItemData.likes));
                    holder.replyText.setText(commentItemData.replyText);
                }
            } else {
                // With no replies, every preview field is cleared, so a recycled holder shows
                // nothing from the previous item's reply.
                holder.replies = null;
                holder.maxScroll = 0;
                holder.highlightView.setVisibility(View.GONE);
                holder.avatarImage.setImageDrawable(null);
                holder.userNameText.setText("");
                holder.dateText.setText("");
                holder.likeText.setText("");
                holder.replyText.setText("");
            }

            if (holder.colorBarView != null) {
                holder.colorBarView.setBackgroundColor(AppPrefs.getInstance().getCardColor());
            }
            setButtons(holder, data);

            // The footer is hidden in compact mode, or in a locked list when the author name is
            // null, empty or "none". The header then shows only the group name, if there is one.
            if (compact
                    || (dataList.isLocked == true && (data.userName == null || data.userName.length() == 0 || data.userName.contentEquals("none")))) {
                holder.footerLayout.setVisibility(View.GONE);
                if (data.groupName != null && data.groupName.length() > 0) {
                    holder.headerText.setVisibility(View.VISIBLE);
                    holder.headerText.setText((data.groupName));
                    holder.bottomLayout.setVisibility(View.GONE);
                } else {
                    holder.headerText.setVisibility(View.GONE);
                }
            } else {
                // Otherwise the author name is the header, and the group name, when present, fills
                // the bottom line through footer_format.
                holder.footerLayout.setVisibility(View.VISIBLE);
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(TextFormatter.format(context, data.userName));
                if (data.groupName != null && data.groupName.length() > 0) {
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.nameText.setText(String.format(context.getString(StringIds.footer_format), data.groupName));
                } else {
                    holder.bottomLayout.setVisibility(View.GONE);
                }

            }

            holder.counterText.setText(data.title);
            String resCount = String.valueOf(data.commentCount);
            String levelCount = String.valueOf(data.likes);

            holder.replyCountText.setText(resCount);
            holder.levelText.setText(levelCount);

            // Only the row at the last position shows mediaFrame.
            if (position == getItemCount() - 1) {
                holder.mediaFrame.setVisibility(View.VISIBLE);
            } else {
                holder.mediaFrame.setVisibility(View.GONE);
            }

            // A count of exactly 1 gets the singular label; 0 and every higher count get the
            // plural.
            if(data.commentCount == 1) {
                holder.replyLabelText.setText(resources.getString(StringIds.reply_single));
            } else {
                holder.replyLabelText.setText(resources.getString(StringIds.reply_plural));
            }

            if(data.likes == 1) {
                holder.statusText.setText(resources.getString(StringIds.level_single));
            } else {
                holder.statusText.setText(resources.getString(StringIds.level_plural));
            }

            // Type 0 items are filled here and type 1 items go to pollAdapter. This includes polls
            // with fewer than 2 or more than 4 options, which getItemViewType puts in the plain
            // post layout. Items of any other type get no body, links or images bound.
            if (data.type == 0) {
                setLinks(holder, data.links);
                bindText(holder, data);
                bindImages(holder, data);
            } else if (data.type == 1) {
                ThreadViewHolder polHolder = (ThreadViewHolder) holderA;
                pollAdapter.adjustLayout(polHolder, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Flags are tested in a fixed order, so a row with several flags takes the first match:
        // loadingDummy 2, loadingError 1, endMarker 3, isAd 10 to 13, loadMore 5. A null row and
        // anything unmatched return 0.
        ItemData data = items.get(position);
        if (data == null) {
            return 0;
        }

        if (data.loadingDummy) {
            return 2;
        }

        if (data.loadingError) {
            return 1;
        }

        if (data.endMarker) {
            return 3;
        }

        if (data.isAd) {
            // Each ad type gets its own view type number, so RecyclerView reuses ad holders only
            // among rows of the same ad type. Unknown ad types fall back to 10.
            int adType = NativeAdManager.getAdType(position);
            if (adType == 0) {
                return 10;
            } else if (adType == 1) {
                return 11;
            } else if (adType == 2) {
                return 12;
            } else if (adType == 3) {
                return 13;
            } else {
                return 10;
            }
        }

        if (data.loadMore) {
            return 5;
        }

        // Polls with 2, 3 or 4 options map to 6, 7 or 8, matching item_poll_2 to item_poll_4. Any
        // other type 1 item falls through to 0.
        if (data.type == 1) {
            if (data.pollOptions != null && data.pollOptions.size() == 2) {
                return 6;
            } else if (data.pollOptions != null && data.pollOptions.size() == 3) {
                return 7;
            } else if (data.pollOptions != null && data.pollOptions.size() == 4) {
                return 8;
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each number handled here must match one returned by getItemViewType; a number not
        // handled here returns null.
        if (viewType == 1) {
            View v = inflater.inflate(LayoutIds.item_loading_error, parent, false);
            return new ImageButtonViewHolder(v);
        }
        if (viewType == 2) {
            View v = inflater.inflate(LayoutIds.item_loading, parent, false);
            return new ItemViewHolder(v);
        }

        if (viewType == 10 ||
                viewType == 11 ||
                viewType == 12 ||
                viewType == 13) {
            // All four ad view types inflate the same layout and holder.
            View v = inflater.inflate(LayoutIds.item_native_ad, parent, false);
            return new NativeAdViewHolder(v);
        }

        if (viewType == 5) {
            View v = inflater.inflate(LayoutIds.item_load_more, parent, false);
            // Tapping anywhere on the load-more row calls the fragment's inviteClickListener.
            v.setOnClickListener(fragment.inviteClickListener);
            return new ColorBarViewHolder(v);
        }

        if (viewType == 3) {
            View v;
            // The end layout is chosen from dataList.isLocked when the holder is created. A
            // recycled end-row holder keeps that layout even if the lock state of a later list
            // differs.
            if (dataList.isLocked) {
                v = inflater.inflate(LayoutIds.item_end_locked, parent, false);
            } else {
                v = inflater.inflate(LayoutIds.item_end, parent, false);
            }
            return new HeaderViewHolder(v);
        }

        if (viewType == 6) {
            View v = inflater.inflate(LayoutIds.item_poll_2, parent, false);
            // The whole row is clickable through itemClickListener, while the buttons wired in
            // setButtons handle their own clicks.
            v.setOnClickListener(fragment.itemClickListener);
            return new ThreadViewHolder(v);
        }

        if (viewType == 7) {
            View v = inflater.inflate(LayoutIds.item_poll_3, parent, false);
            v.setOnClickListener(fragment.itemClickListener);
            return new ThreadViewHolder(v);
        }

        if (viewType == 8) {
            View v = inflater.inflate(LayoutIds.item_poll_4, parent, false);
            v.setOnClickListener(fragment.itemClickListener);
            return new ThreadViewHolder(v);
        }

        if (viewType == 0) {
            View v = inflater.inflate(LayoutIds.item_post, parent, false);
            v.setOnClickListener(fragment.itemClickListener);
            return new ThreadViewHolder(v);
        }
        return null;
    }

    /**
     * When isRunning is true the loading row goes at the head, otherwise at the tail;
     * removeLoadingDummy checks both places.
     */
    public void addLoadingDummy(boolean isRunning) {
        try {
            CommunityFragment forumFragment = fragment;
            forumFragment.userScrolled = false;
            ItemData ldata = new ItemData();
            ldata.loadingDummy = true;
            if (isRunning) {
                items.add(0, ldata);
            } else {
                items.add(ldata);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "addLoadingDummy", e);
        }
    }

    /**
     * Placement follows the same isRunning rule as addLoadingDummy. The error row is later bound
     * with the fragment's reloadClickListener.
     */
    public void addLoadingError(boolean isRunning) {
        try {
            ItemData ldata = new ItemData();
            CommunityFragment forumFragment = fragment;
            forumFragment.userScrolled = false;
            ldata.loadingError = true;
            if (isRunning) {
                items.add(0, ldata);
            } else {
                items.add(ldata);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "addLoadingError", e);
        }
    }

    /**
     * Always appends, which is the only place removeEndMarker looks. Because this method notifies,
     * setData's empty-list case refreshes the list through here.
     */
    public void addEndMarker() {
        try {
            ItemData ldata = new ItemData();
            ldata.endMarker = true;
            items.add(ldata);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at the head with no notify call and no ad spacing, so every row, ads included, moves
     * down one position.
     */
    public void prependItem(ItemData data) {
        items.add(0, data);
    }
}
