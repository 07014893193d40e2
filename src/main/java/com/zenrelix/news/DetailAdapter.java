/*
 * Backs a detail list whose first row is the article and whose later rows are comments or a single
 * placeholder row. setData must run first: it stores the ItemDetails that bindArticle reads for
 * author, publisher, counts and button state, then refills the rows from its items list, whose
 * first entry becomes the article row. The add and remove methods append or drop a loading, error
 * or no-comment placeholder, which is a CommentItemData with one flag set, and the remove methods
 * only look at the last row. getView picks a layout for each row from its position and those
 * flags. Taps go to the activity's clickListener, except retry, which asks the activity to refresh
 * comments.
 */
package com.zenrelix.news;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemDetails;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.feed.AppPrefs;
import feed.CommentViewHolder;
import app.feed.DensityUtils;
import app.feed.HtmlUtils;
import app.feed.TextFormatter;

import app.news.ColorIds;
import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;

public class DetailAdapter extends ArrayAdapter<CommentItemData> {
    LayoutInflater inflater;
    /**
     * Used for the like-button tint colours in bindArticle.
     */
    private Resources resources = null;
    DetailActivity activity;
    /**
     * Set only by setData and null until then; if row 0 is drawn earlier, the itemDetails reads in
     * bindArticle throw and are logged by its catch block.
     */
    private ItemDetails itemDetails;

    /**
     * Passes the application context and resource id 0 to ArrayAdapter because getView inflates
     * every row itself; the inflater and the click listeners come from the activity.
     */
    public DetailAdapter(DetailActivity activity) {
        super(activity.getApplicationContext(), 0);
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        resources = activity.getResources();
    }

    /**
     * Fills the header from item (picture, title, description, body) and from the stored
     * itemDetails (author, publisher, counts, like and save state), hiding each text view whose
     * value is null or empty. The whole body sits in one try block, so a failure leaves the
     * remaining views as inflated and is only logged; the view is returned either way.
     */
    private View bindArticle(View view, CommentItemData item) {
        try {
            ImageButton back = view.findViewById(ResourceIds.back);
            back.setOnClickListener(activity.clickListener);


            ImageView itemPicture = view.findViewById(ResourceIds.article_image);
            String url = item.thumbPath;
            // The full-size picture replaces the thumbnail only when the device meets
            // DensityUtils' minimum density.
            if (DensityUtils.meetsMinDensity(activity)) {
                url = item.fullPath;
            }

            // DiskCacheStrategy.DATA keeps the downloaded source data on disk, so a later load of
            // the same URL at another size does not fetch it again.
            Glide.with(activity)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(itemPicture);

            View verticalLine = view.findViewById(ResourceIds.vertical_line);
            // A null result means the inflated layout has no such line, and the card-colour step
            // is skipped.
            if (verticalLine != null) {
                verticalLine.setBackgroundColor(AppPrefs.getInstance().getCardColor());
            }

            ImageView authorPicture = view.findViewById(ResourceIds.author_picture);
            // An empty URL counts like null: the picture is hidden and gets no click listener.
            if (item.authorPictureUrl != null && item.authorPictureUrl.length() > 0) {
                Glide.with(activity)
                        .load(item.authorPictureUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(authorPicture);
                authorPicture.setOnClickListener(activity.clickListener);
            } else {
                authorPicture.setVisibility(View.GONE);
            }

            TextView title = view.findViewById(ResourceIds.title);
            if (item.title != null && item.title.length() > 0) {
                title.setText(item.title);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView description = view.findViewById(ResourceIds.description);
            if (item.description != null && item.description.length() > 0) {
                description.setText(item.description);
            } else {
                description.setVisibility(View.GONE);
            }

            TextView author = view.findViewById(ResourceIds.author);
            LinearLayout authorLayout = view.findViewById(ResourceIds.author_layout);
            if (itemDetails.author != null && itemDetails.author.length() > 0) {
                authorLayout.setVisibility(View.VISIBLE);
                // feed_author is a format pattern that takes the author name, so a pattern like
                // "by %s" with author "Staff" gives "by Staff".
                String authorString = String.format(activity.getString(StringIds.feed_author),itemDetails.author);
                author.setText(authorString);
            } else {
                authorLayout.setVisibility(View.GONE);
            }

            TextView publisher = view.findViewById(ResourceIds.publisher);
            publisher.setText(itemDetails.publisher);

            TextView articleContent = view.findViewById(ResourceIds.content);
            // LinkMovementMethod makes the link spans produced from the body HTML respond to taps.
            articleContent.setMovementMethod(LinkMovementMethod.getInstance());
            if (item.body != null && item.body.length() > 0) {
                articleContent.setText(HtmlUtils.fromHtml(item.body, null, null));
            } else {
                articleContent.setVisibility(View.GONE);
            }


            TextView likeCount = view.findViewById(ResourceIds.like_count);
            // Concatenating with "" turns the number into its decimal text, so 12 becomes "12";
            // passing the bare int to setText would be read as a string resource id.
            likeCount.setText("" + itemDetails.likes);

            TextView commentCount = view.findViewById(ResourceIds.comment_count);
            commentCount.setText("" + itemDetails.commentCount);

            ImageButton likeButton = view.findViewById(ResourceIds.like_button);
            // Two keyed tags carry the details object and the count view, so both can be read back
            // from the button when it is tapped.
            likeButton.setTag(ResourceIds.details_tag, itemDetails);
            likeButton.setTag(ResourceIds.like_count_view, likeCount);
            likeButton.setOnClickListener(activity.clickListener);

            ImageButton saveButton = view.findViewById(ResourceIds.save_button);
            saveButton.setTag(ResourceIds.item_tag, itemDetails);
            saveButton.setOnClickListener(activity.clickListener);

            // The icon follows itemDetails.favorite and shows the saved icon when it is true.
            if (itemDetails.favorite) {
                saveButton.setImageResource(DrawableIds.ic_saved);
            } else {
                saveButton.setImageResource(DrawableIds.ic_save);
            }

            ImageButton shareButton = view.findViewById(ResourceIds.share_button);
            // Share uses the plain, unkeyed tag, unlike the keyed tags on the other buttons, so it
            // is read back with getTag() and no key.
            shareButton.setTag(itemDetails);
            shareButton.setOnClickListener(activity.clickListener);

            ImageButton commentButton = view.findViewById(ResourceIds.comment_button);
            commentButton.setTag(ResourceIds.details_tag, itemDetails);
            commentButton.setTag(ResourceIds.comment_count_view, commentCount);
            commentButton.setOnClickListener(activity.clickListener);

            // The icon and tint follow itemDetails.likeClicked; SRC_IN paints the icon's opaque
            // pixels in the liked or not-liked colour.
            if (itemDetails.likeClicked) {
                likeButton.setImageResource(DrawableIds.ic_liked);
                likeButton.setColorFilter(resources.getColor(ColorIds.liked), PorterDuff.Mode.SRC_IN);
            } else {
                likeButton.setImageResource(DrawableIds.ic_like);
                likeButton.setColorFilter(resources.getColor(ColorIds.not_liked), PorterDuff.Mode.SRC_IN);
            }


        } catch (Exception e) {
            Log.e("NewsAdapter", "createArticle", e);
        }
        return view;
    }


    /**
     * Appends a row flagged isLoading, which getView draws as the loading layout. It goes at the
     * end because removeLoading only looks there.
     */
    public void addLoading() {
        try {
            CommentItemData item = new CommentItemData();

            item.isLoading = true;

            add(item);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an isError row, which getView draws with a retry button that asks the activity to
     * refresh comments.
     */
    public void addLoadingError() {
        try {
            CommentItemData item = new CommentItemData();

            item.isError = true;

            add(item);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends an isNoComment row, shown with an add-comment button; setData adds one when the list
     * holds only the article.
     */
    public void addNoComment() {
        try {
            CommentItemData item = new CommentItemData();

            item.isNoComment = true;

            add(item);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the last row only if it is a loading row, so a loading row anywhere else stays. An
     * empty list returns before getItem is asked for index -1.
     */
    public void removeLoading() {
        try {
            int iCount = getCount();

            if (iCount == 0) {
                return;
            }
            CommentItemData dummy = getItem(iCount - 1);

            if (dummy != null && dummy.isLoading) {
                remove(dummy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same last-row check as removeLoading, for the isError row.
     */
    public void removeLoadingError() {
        try {
            int iCount = getCount();

            if (iCount == 0) {
                return;
            }
            CommentItemData dummy = getItem(iCount - 1);

            if (dummy != null && dummy.isError) {
                remove(dummy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same last-row check as removeLoading, for the isNoComment row.
     */
    public void removeNoComment() {
        try {
            int iCount = getCount();

            if (iCount == 0) {
                return;
            }
            CommentItemData dummy = getItem(iCount - 1);

            if (dummy != null && dummy.isNoComment) {
                remove(dummy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The header and every placeholder row are freshly inflated on each call, so the view passed
     * in is only reused for real comment rows.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The first row always shows the article itself
        if (position == 0) {
            CommentItemData item = getItem(position);
            v = inflater.inflate(LayoutIds.detail_header, parent, false);
            // A null tag marks this view as not a comment row, so the recycling check in the
            // comment branch never treats it as one.
            v.setTag(null);
            v = bindArticle(v, item);
            return v;
        } else {
            CommentItemData item = getItem(position);
            // A null entry yields no view.
            if (item == null) {
                return null;
            }

            if (item.isLoading) {
                View progressbarView = inflater.inflate(LayoutIds.loading_item, parent, false);
                progressbarView.setTag(null);
                v = progressbarView;
                return v;

            } else if (item.isError) {
                View errorView = inflater.inflate(LayoutIds.comment_error_item, parent, false);
                ImageButton retry = errorView.findViewById(ResourceIds.retry);
                if (retry != null) {
                    // Retry goes to this adapter's own listener, which asks the activity to reload
                    // comments, rather than to the activity's shared listener.
                    retry.setOnClickListener(clickListener);
                }
                errorView.setTag(null);
                v = errorView;
                return v;

            } else if (item.isNoComment) {
                View noCommentView = inflater.inflate(LayoutIds.no_comment_item, parent, false);
                noCommentView.setTag(null);
                ImageButton addComment = noCommentView.findViewById(ResourceIds.add_comment_button);
                if (addComment != null) {
                    addComment.setOnClickListener(activity.clickListener);
                }

                View divider = noCommentView.findViewById(ResourceIds.vertical_line);
                if (divider != null) {
                    divider.setBackgroundColor(AppPrefs.getInstance().getCardColor());
                }

                v = noCommentView;
                return v;

            } else {
                int layout = LayoutIds.comment_item;
                CommentViewHolder holder;
                // A new view gets a CommentViewHolder that holds its child views and is stored as
                // the tag, so later recycles skip the findViewById calls.
                if (v == null) {
                    v = inflater.inflate(layout, parent, false);
                    holder = new CommentViewHolder();
                    holder.authorPicture = v.findViewById(ResourceIds.comment_author_picture);
                    holder.date = v.findViewById(ResourceIds.comment_date);
                    holder.author = v.findViewById(ResourceIds.comment_author);
                    holder.comment = v.findViewById(ResourceIds.comment);
                    holder.likeCount = v.findViewById(ResourceIds.comment_like_count);
                    holder.likeButton = v.findViewById(ResourceIds.comment_like_button);
                    holder.verticalLine = v.findViewById(ResourceIds.vertical_line);
                    v.setTag(holder);

                } else {
                    Object tag = v.getTag();

                    // A recycled view tagged null or with another type came from the header or a
                    // placeholder row and lacks the comment views, so a fresh comment layout is
                    // inflated.
                    if (tag == null || !(tag instanceof CommentViewHolder)) {
                        v = inflater.inflate(layout, parent, false);
                        holder = new CommentViewHolder();
                        holder.authorPicture = v.findViewById(ResourceIds.comment_author_picture);
                        holder.date = v.findViewById(ResourceIds.comment_date);
                        holder.author = v.findViewById(ResourceIds.comment_author);
                        holder.comment = v.findViewById(ResourceIds.comment);
                        holder.likeCount = v.findViewById(ResourceIds.comment_like_count);
                        holder.likeButton = v.findViewById(ResourceIds.comment_like_button);
                        holder.verticalLine = v.findViewById(ResourceIds.vertical_line);
                        v.setTag(holder);

                    } else {
                        holder = (CommentViewHolder) v.getTag();
                    }
                }

                try {
                    // With no picture URL the image is cleared, so a recycled row does not keep
                    // the previous commenter's picture.
                    if (item.userPictureUrl != null) {
                        Glide.with(activity)
                                .load(item.userPictureUrl)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(holder.authorPicture);
                    } else {
                        holder.authorPicture.setImageDrawable(null);
                    }

                    if (holder.verticalLine != null) {
                        holder.verticalLine.setBackgroundColor(AppPrefs.getInstance().getCardColor());
                    }


                    holder.date.setText(item.date);
                    holder.author.setText(item.userName);

                    // TextFormatter turns the raw comment text into styled spans before display.
                    Spannable content = TextFormatter.format(activity, item.text);
                    holder.comment.setText(content);

                    holder.likeCount.setText("" + item.likes);


                    // Keyed tags let the comment and its holder both be read back from the tapped
                    // like button.
                    holder.likeButton.setTag(ResourceIds.item_tag, item);
                    holder.likeButton.setTag(ResourceIds.holder_tag, holder);
                    holder.likeButton.setOnClickListener(activity.clickListener);

                } catch (Exception e) {
                    Log.e("NewsAdapter", "getView", e);
                }

            }
        }

        return v;
    }

    /**
     * Used only by retry buttons on error rows.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            activity.refreshComments();

        }

    };

    /**
     * Replaces the stored details and every row, so clear() also drops any placeholder rows. A
     * null argument leaves the adapter unchanged. items is expected to hold the article first,
     * because getView binds position 0 as the article. With updateNoComment false, no placeholder
     * is added or removed.
     */
    public void setData(ItemDetails itemDetails, boolean updateNoComment) {
        if (itemDetails == null) {
            return;
        }

        try {
            this.itemDetails = itemDetails;

            clear();

            for (int i = 0; i < itemDetails.items.size(); i++) {
                add(itemDetails.items.get(i));
            }

            if (updateNoComment) {
                // Only the article itself is in the list, so there are no comments
                if (itemDetails.items.size() == 1) {
                    addNoComment();
                } else {
                    // This only drops a no-comment row if the last entry just copied from items
                    // carries that flag.
                    removeNoComment();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
