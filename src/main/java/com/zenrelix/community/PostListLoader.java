/*
 * Background loader that fetches one page of posts for a feed, favorites, search, favorites search
 * or user activity list and appends the parsed posts to a shared ItemDataList. buildUrl turns the
 * list's paging fields into a path-style url, and loadInBackground fetches and parses the JSON
 * array. The same ItemDataList object is changed in place and handed back, so its paging fields
 * already point past the last row when the next load starts. A load begins only while the owning
 * CommunityFragment reports isLoading, and results pass straight through deliverList to the base
 * class.
 */
package com.zenrelix.community;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.FavoritesStore;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemMediaData;
import app.feed.ItemJsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListLoader extends androidx.loader.content.AsyncTaskLoader<ItemDataList>
{
    /**
     * List kinds chosen by the type argument; buildUrl builds one url shape for each kind.
     */
    public static int POSTS_TYPE = 0;
    public static int FAVORITES_TYPE = 1;
    public static int SEARCH_TYPE = 2;
    public static int SEARCH_FAVORITES_TYPE = 3;
    public static int USER_ACTIVITY_TYPE = 4;
    /**
     * Shared with the caller and changed in place by each load: items grows, and the paging
     * cursors sortOrder, description and position move forward.
     */
    ItemDataList listData;
    Context context;
    String apiKey;
    String apiSecret;
    int type;
    CommunityFragment feedFragment;
    FavoritesStore favoritesStore;
    String query;
    int userId;

    public PostListLoader(Context context, ItemDataList listData, CommunityFragment feedFragment, int type, FavoritesStore favoritesStore, String query, int userId)
    {
        super(context);

        this.listData = listData;
        this.context = context;
        // The url credentials are taken from the list's url and thumbnailUrl fields, so those
        // fields must be filled before the loader is built.
        apiKey = listData.url;
        apiSecret = listData.thumbnailUrl;
        this.type = type;
        this.favoritesStore = favoritesStore;
        this.query = query;
        this.feedFragment = feedFragment;
        this.userId = userId;
    }

    /**
     * Returns null when a favorites type has no stored ids, which loadInBackground treats as an
     * empty, hidden result. Returns an empty string for a type outside the five constants.
     */
    private String buildUrl()
    {

        // The lastactivity segment needs a value, so an unset cursor is sent as 0.
        if (listData.description == null) {
            listData.description = "0";
        }

        if (type == POSTS_TYPE) {
            // Signed-in users (user id above 0) get the postsv12 path, which adds a userid
            // segment; other users get postsv11 without it.
            if (AppConfig.getInstance().getUserId() > 0) {
                return AppConfig.getInstance().getCommunityBaseUrl() + "/postsv12/" + listData.parentId
                        + "/apikey/" + apiKey
                        + "/apisecret/" + apiSecret
                        + "/applicationid/" + listData.count
                        + "/parentpost/" + listData.iconResId
                        + "/userid/" + AppConfig.getInstance().getUserId()
                        + "/lastactivity/" + listData.description
                        + "/rownum/" + listData.index
                        + "/locale/" + Locale.getDefault().getLanguage();

            } else {
                return AppConfig.getInstance().getCommunityBaseUrl() + "/postsv11/" + listData.parentId
                        + "/apikey/" + apiKey
                        + "/apisecret/" + apiSecret
                        + "/applicationid/" + listData.count
                        + "/parentpost/" + listData.iconResId
                        + "/lastactivity/" + listData.description
                        + "/rownum/" + listData.index
                        + "/locale/" + Locale.getDefault().getLanguage();
            }
        } else if (type == FAVORITES_TYPE) {

            // The favorite ids are url-encoded before they go into one path segment. If encoding
            // throws, the raw string is kept.
            String favoritesIds = favoritesStore.getFavoriteIds(true);

            try {
                favoritesIds = Uri.encode(favoritesIds, "utf-back");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With no ids, this branch falls through to the final return null.
            if (favoritesIds.length() != 0) {
                return AppConfig.getInstance().getCommunityBaseUrl() + "/favorites"
                        + "/apikey/" + apiKey
                        + "/apisecret/" + apiSecret
                        + "/applicationid/" + listData.count
                        + "/articleid/" + listData.sortOrder
                        + "/rownum/" + listData.index
                        + "/ids/" + favoritesIds;
            }

        } else if (type == SEARCH_TYPE) {
            // The query is url-encoded before it is placed in the path. loadedsofar sends
            // position, the count of rows appended so far.
            String encodedQuery = Uri.encode(query, "utf-back");

            return AppConfig.getInstance().getCommunityBaseUrl() + "/searchcommunity"
                    + "/apikey/" + apiKey
                    + "/apisecret/" + apiSecret
                    + "/applicationid/" + listData.count
                    + "/forumid/" + AppConfig.getInstance().getForumId()
                    + "/loadedsofar/" + listData.position
                    + "/searchquery/" + encodedQuery
                    + "/rownum/" + listData.index
                    + "/locale/" + Locale.getDefault().getLanguage();

        } else if (type == USER_ACTIVITY_TYPE) {
            Uri.encode(query, "utf-back");

            // User activity pages by loadedsofar and names the user given to the constructor, not
            // the signed-in user.
            return AppConfig.getInstance().getCommunityBaseUrl() + "/useractivityv11"
                    + "/apikey/" + apiKey
                    + "/apisecret/" + apiSecret
                    + "/applicationid/" + listData.count
                    + "/forumid/" + AppConfig.getInstance().getForumId()
                    + "/loadedsofar/" + listData.position
                    + "/userid/" + userId
                    + "/rownum/" + listData.index
                    + "/locale/" + Locale.getDefault().getLanguage();

        } else if (type == SEARCH_FAVORITES_TYPE) {
            // Combines the encoded query with the favorites id list; as with FAVORITES_TYPE, the
            // result is null when no ids are stored.
            String encodedQuery = Uri.encode(query, "utf-back");
            String favoritesIds = favoritesStore.getFavoriteIds(true);

            try {
                favoritesIds = Uri.encode(favoritesIds, "utf-back");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (favoritesIds.length() != 0) {
                return AppConfig.getInstance().getCommunityBaseUrl() + "/searchfavorites"
                        + "/apikey/" + apiKey
                        + "/apisecret/" + apiSecret
                        + "/applicationid/" + listData.count
                        + "/loadedsofar/" + listData.position
                        + "/searchquery/" + encodedQuery
                        + "/rownum/" + listData.index
                        + "/ids/" + favoritesIds;
            }
        } else {
            return "";
        }

        return null;
    }


    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    public void deliverResult(ItemDataList data)
    {
        // Passes results through deliverList, which calls the base deliverResult; nothing here
        // caches results or checks whether the loader is stopped or reset.
        deliverList((ItemDataList)data);
    }

    @Override
    protected void onStartLoading()
    {
        // A load runs only when the fragment has set isLoading. The timestamp records when this
        // load was started.
        if (!feedFragment.isLoading) {
            Log.i("", "onStartLoading() RETURN, list loading is false");
            return;
        }

        listData.timestamp = System.currentTimeMillis();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    public void deliverList(ItemDataList list)
    {
        super.deliverResult(list);
    }



    @Override
    public ItemDataList loadInBackground()
    {
        try {
            HttpClient client;

            // Both result flags start clear on each load. isHidden ends up true when there is
            // nothing more to show, and isFavourite when the request fails.
            listData.isFavourite = false;
            listData.isHidden = false;
            client = new HttpClient();
            String urlString = buildUrl();
            int responseCode;
            JSONObject jsonRow;
            JSONArray jsonMediaArray;
            JSONArray jsonPostsTextArray;

            // A favorites list with no stored ids returns at once as hidden, with no network call.
            if (urlString == null && (type == FAVORITES_TYPE || type == SEARCH_FAVORITES_TYPE)) {
                listData.isHidden = true;
                return listData;
            }

            HttpResponse response = client.get(urlString);
            responseCode = response.statusCode;

            // 204 means no content and hides the list, and 500 is treated as a failure. Any other
            // status falls through and the body is parsed as a JSON array, so a body that is not
            // an array throws into the catch.
            if (responseCode == 204) {
                listData.isHidden = true;
                return listData;
            }
            else if (responseCode == 500) {
                listData.isFavourite = true;
                return listData;
            }



            JSONArray jsonRowArray = new JSONArray(response.body);

            int rowCount = jsonRowArray.length();
            // index is the row count sent as rownum, so getting fewer rows back marks the last
            // page. With rownum 20 and 7 rows returned, isHidden is set, yet all 7 rows are still
            // parsed and appended below.
            if (rowCount < listData.index || rowCount == 0) {
                listData.isHidden = true;
            }

            if (rowCount != 0) {
                for (int i = 0; i < jsonRowArray.length(); i++) {
                    jsonRow = jsonRowArray.getJSONObject(i);
                    // Rows the parser rejects with null are skipped and do not move the paging
                    // cursors.
                    ItemData itemData = ItemJsonParser.parsePostItem(jsonRow, context);
                    if (itemData != null) {

                        if (itemData.type == 0) {
                            // Type 0 posts carry their media, and type 1 posts their poll options,
                            // as a string field that is parsed again as a JSON array. A missing
                            // field throws and ends the whole page, keeping only the rows appended
                            // before it.
                            jsonMediaArray = new JSONArray(jsonRow.getString("media"));
                            for (int j = 0; j < jsonMediaArray.length(); j++) {
                                JSONObject jsonMediaObj = jsonMediaArray.getJSONObject(j);
                                ItemMediaData mediaRecord = ItemJsonParser.parseMedia(jsonMediaObj, context);
                                if (itemData.media == null) {
                                    itemData.media = new ArrayList<>();
                                }
                                itemData.media.add(mediaRecord);
                            }
                        } else if (itemData.type == 1) {
                            jsonMediaArray = new JSONArray(jsonRow.getString("polldata"));
                            for (int j = 0; j < jsonMediaArray.length(); j++) {
                                JSONObject jsonMediaObj = jsonMediaArray.getJSONObject(j);
                                PollData pollData = ItemJsonParser.parsePoll(jsonMediaObj, context);
                                if (itemData.pollOptions == null) {
                                    itemData.pollOptions = new ArrayList<>();
                                }
                                itemData.pollOptions.add(pollData);
                            }
                        }

                        // parent post
                        JSONArray jsonParentArray = new JSONArray(jsonRow.getString("parentpost"));
                        // A parent post is attached only when the array holds exactly one entry,
                        // and its media or poll options are parsed by the same rules as the row's
                        // own.
                        if (jsonParentArray.length() == 1) {
                            JSONObject jsonParentRow = jsonParentArray.getJSONObject(0);
                            itemData.parentPost = ItemJsonParser.parsePostItem(jsonParentRow, context);

                            if (itemData.parentPost != null && itemData.parentPost.type == 0) {
                                JSONArray jsonParentMedia = new JSONArray(jsonParentRow.getString("media"));
                                for (int j = 0; j < jsonParentMedia.length(); j++) {
                                    JSONObject jsonParentMediaObj = jsonParentMedia.getJSONObject(j);
                                    ItemMediaData mediaRecord = ItemJsonParser.parseMedia(jsonParentMediaObj, context);
                                    if (itemData.parentPost.media == null) {
                                        itemData.parentPost.media = new ArrayList<>();
                                    }
                                    itemData.parentPost.media.add(mediaRecord);
                                }
                            } else if (itemData.parentPost != null && itemData.parentPost.type == 1) {
                                JSONArray jsonParentPolls = new JSONArray(jsonParentRow.getString("polldata"));
                                for (int j = 0; j < jsonParentPolls.length(); j++) {
                                    JSONObject jsonParentPollObj = jsonParentPolls.getJSONObject(j);
                                    PollData pollData = ItemJsonParser.parsePoll(jsonParentPollObj, context);
                                    if (itemData.parentPost.pollOptions == null) {
                                        itemData.parentPost.pollOptions = new ArrayList<>();
                                    }
                                    itemData.parentPost.pollOptions.add(pollData);
                                }
                            }
                        }


                        // Every row needs a poststext field, and its entries become the post's
                        // comments in array order.
                        jsonPostsTextArray = new JSONArray(jsonRow.getString("poststext"));
                        for (int j = 0, count = jsonPostsTextArray.length(); j < count; j++) {
                            JSONObject jsonCommentObj = jsonPostsTextArray.getJSONObject(j);
                            CommentItemData commentData = ItemJsonParser.parseComment(jsonCommentObj, context);
                            if (itemData.comments == null) {
                                itemData.comments = new ArrayList<>();
                            }
                            itemData.comments.add(commentData);
                        }

                        if (listData.items == null) {
                            listData.items = new ArrayList<>();
                        }

                        listData.items.add(itemData);
                        // The cursors move forward with each appended row. After the loop,
                        // sortOrder holds the last item's id, description its last activity and
                        // position the running total. buildUrl sends these as articleid,
                        // lastactivity and loadedsofar on the next call.
                        listData.sortOrder = itemData.id;
                        listData.description = itemData.lastActivity;
                        listData.position++;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure returns the list as filled so far, with loadFailed set in that case.
            e.printStackTrace();
            // isFavourite serves as the failure flag in this class and is also set for status 500.
            listData.isFavourite = true;
        }

        // The object passed to the constructor is the one returned, so the caller sees the items
        // added across loads.
        return listData;
    }

}
