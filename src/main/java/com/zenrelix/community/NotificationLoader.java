/*
 * Fetches one page of notifications in the background and appends it to a shared PostListState,
 * which supplies the credentials and paging values and is also the returned result. Each
 * notification may carry one parent post, which is parsed with its media or poll entries depending
 * on the post's message type. Starting the loader forces a load and stopping cancels it. After a
 * page, loadedCount holds the sort order of the last notification read and is sent as lastid on
 * the next call. loading is set when the server returns 204 or a page shorter than the requested
 * row count.
 */
package com.zenrelix.community;

import android.content.Context;

import app.feed.AppPrefs;
import app.feed.HttpResponse;
import app.feed.ItemJsonParser;
import app.feed.JsonDownloader;
import loader.BaseLoader;

import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationLoader extends BaseLoader<PostListState> {

    Context context;
    PostListState state;
    /**
     * Copied from state once in the constructor, so later changes to state.apiKey or
     * state.apiSecret are not seen. applicationId and loadedCount, by contrast, are read from
     * state on every URL build.
     */
    String apiKey;
    String apiSecret;


    public NotificationLoader(Context context, PostListState state) {
        super(context);
        this.state = state;
        this.context = context;
        apiKey = state.apiKey;
        apiSecret = state.apiSecret;
    }

    /**
     * state.forumId is sent as rownum and state.loadedCount as lastid, while the forumid segment
     * comes from the default tab. For example, loadedCount 0 and forumId 20 give
     * /lastid/0/rownum/20.
     */
    private String buildUrl() {
        String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
        String url = baseUrl + "/notificationsv11" +
                "/apikey/" + apiKey +
                "/apisecret/" + apiSecret +
                "/applicationid/" + state.applicationId +
                "/forumid/" + AppPrefs.getInstance().getDefaultTab() +
                "/userid/" + AppPrefs.getInstance().getUserId() +
                "/lastid/" + state.loadedCount +
                "/rownum/" + state.forumId +
                "/locale/" + Locale.getDefault().getLanguage();
        return url;
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new network load. No earlier result is delivered first.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping the loader cancels an in-flight load.
        cancelLoad();
    }

    @Override
    public void deliverResult(PostListState data) {
        super.deliverResult(data);
    }

    @Override
    public PostListState loadInBackground() {
        try {
            JsonDownloader downloader = new JsonDownloader();
            // Both flags are reset on each call. loading becomes true on 204 or on an empty or
            // short page; failed becomes true on status 500 or when the body cannot be parsed.
            state.failed = false;
            state.loading = false;
            String url = buildUrl();
            HttpResponse response = downloader.fetchJson(url);
            if(response.statusCode == 204) {
                state.loading = true;
                return state;
            }
            if(response.statusCode == 500) {
                state.failed = true;
                return state;
            }

            // Statuses other than 204 and 500 are parsed as a body. If parsing fails, the error is
            // logged and the state is returned with failed set.
            JSONArray itemList = new JSONArray(response.body);
            int itemCount = itemList.length();
            // The row count sent was state.forumId. A page with fewer rows, for example 7 of 20,
            // or with no rows, sets loading.
            if(itemCount < state.forumId || itemCount == 0) {
                state.loading = true;
            }
            for (int i=0; i<itemList.length(); i++) {
                JSONObject currentItem = itemList.getJSONObject(i);
                PostItem newItem = ItemJsonParser.parseNotification(currentItem, context);
                // Notifications the parser rejects are skipped and do not move loadedCount.
                if(newItem == null) continue;
                JSONArray parentPostList = new JSONArray(currentItem.getString("parentpost"));
                // The parent post is parsed only when exactly one is present. With zero or
                // several, itemData is not assigned here.
                if(parentPostList.length() == 1) {
                    JSONObject currentParent = parentPostList.getJSONObject(0);
                    newItem.itemData = ItemJsonParser.parsePostItem(currentParent, context);
                    // type 0 carries media, type 1 carries poll data
                    if(newItem.itemData.messageType == 0) {
                        JSONArray mediaList = new JSONArray(currentParent.getString("media"));
                        for (int j=0; j<mediaList.length(); j++) {
                            JSONObject currentMedia = mediaList.getJSONObject(j);
                            ItemMediaData media = ItemJsonParser.parseMedia(currentMedia, context);
                            if(newItem.itemData.mediaItems == null) {
                                newItem.itemData.mediaItems = new ArrayList<ItemMediaData>();
                            }
                            newItem.itemData.mediaItems.add(media);
                        }
                    }
                    else if(newItem.itemData.messageType == 1) {
                        JSONArray pollList = new JSONArray(currentParent.getString("polldata"));
                        for (int k=0; k<pollList.length(); k++) {
                            JSONObject currentPoll = pollList.getJSONObject(k);
                            PollData poll = ItemJsonParser.parsePoll(currentPoll, context);
                            if(newItem.itemData.pollItems == null) {
                                newItem.itemData.pollItems = new ArrayList<PollData>();
                            }
                            newItem.itemData.pollItems.add(poll);
                        }
                    }
                }
                // The list is created once and then only appended to, so successive pages
                // accumulate in the same state.
                if(state.items == null) {
                    state.items = new ArrayList<PostItem>();
                }
                state.items.add(newItem);
                // Updated after each append, so it ends at the last notification's sortOrder. If
                // parsing fails partway through, it stays at the last one that was added.
                state.loadedCount = newItem.sortOrder;
            }

        } catch (Exception e) {
            e.printStackTrace();
            state.failed = true;
        }
        return(state);
    }





}
