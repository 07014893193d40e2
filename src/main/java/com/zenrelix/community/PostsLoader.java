/*
 * Loads one page of feed rows from the notifications endpoint through an AsyncTaskLoader. Each row
 * is parsed together with its parent post, including media or poll options. The PostSummary given
 * to the constructor is both the input and the result. Its fields supply the URL parameters, and
 * loadInBackground appends rows to its items, moves offset to the last row's id and sets the
 * isLoaded and hasMore flags. Because the same object is reused, items build up across loads
 * unless the caller clears them.
 */
package com.zenrelix.community;

import android.content.Context;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import app.feed.ItemJsonParser;

import java.util.ArrayList;
import java.util.Locale;

import androidx.loader.content.AsyncTaskLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostsLoader extends AsyncTaskLoader<PostSummary> {
    PostSummary loadParams;
    Context context;
    String apiKey;
    String apiSecret;

    public PostsLoader(Context context, PostSummary mParams) {
        super(context);
        loadParams = mParams;
        this.context = context;
        // The credentials are taken from the title and body fields of the params object.
        apiKey = mParams.title;
        apiSecret = mParams.body;
    }

    /**
     * The path parameters come from the params object and AppConfig: count fills applicationid,
     * offset fills lastid and total fills rownum. They are followed by the forum id, the user id
     * and the device language.
     */
    private String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getInstance().getBaseUrl())
                .append("/notificationsv11/apikey/")
                .append(apiKey)
                .append("/apisecret/")
                .append(apiSecret)
                .append("/applicationid/");
        sb.append(loadParams.count);
        sb.append("/forumid/");
        sb.append(AppConfig.getInstance().getForumId());
        sb.append("/userid/");
        sb.append(AppConfig.getInstance().getUserId());
        sb.append("/lastid/");
        sb.append(loadParams.offset);
        sb.append("/rownum/");
        sb.append(loadParams.total);
        sb.append("/locale/");
        sb.append(Locale.getDefault().getLanguage());
        return sb.toString();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    /**
     * Routed through dispatchResult, which passes the result to the base class.
     */
    @Override
    public void deliverResult(PostSummary data) {
        dispatchResult((PostSummary) data);
    }

    /**
     * No result is cached, so every start fetches again.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void dispatchResult(PostSummary result) {
        super.deliverResult(result);
    }

    @Override
    public PostSummary loadInBackground() {
        try {
            // Both flags are reset first, so each run reports only its own outcome.
            loadParams.isLoaded = false;
            loadParams.hasMore = false;
            HttpClient httpClient = new HttpClient();
            String url = buildUrl();
            HttpResponse httpResponse = httpClient.fetch(url);

            // A 204 reply sets hasMore and returns without parsing, and a 500 reply sets isLoaded.
            // Any other status goes on to parsing, so a body that is not JSON ends in the catch
            // block.
            if (httpResponse.statusCode == 204) {
                loadParams.hasMore = true;
                return loadParams;
            } else if (httpResponse.statusCode == 500) {
                loadParams.isLoaded = true;
                return loadParams;
            }

            JSONArray jsonArray = new JSONArray(httpResponse.body);

            int jsonLength = jsonArray.length();
            // For example, with total 20, a reply of 12 rows or of 0 rows sets hasMore, while a
            // full 20 rows leaves it false.
            if (jsonLength < loadParams.total || jsonLength == 0) {
                loadParams.hasMore = true;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                // Rows the parser rejects as null are skipped entirely and do not move the offset.
                ListRow item = ItemJsonParser.parseRow(jObject, context);
                if (item != null) {

                    // parentpost is a JSON array stored as a string. Only an array of exactly one
                    // element attaches a parent item; any other length leaves item.item untouched
                    // here.
                    JSONArray parentpostData = new JSONArray(
                            jObject.getString("parentpost"));
                    if (parentpostData.length() == 1) {
                        JSONObject parentPostObject = parentpostData
                                .getJSONObject(0);
                        ItemData parentPostItem = ItemJsonParser.parsePostItem(parentPostObject, context);
                        item.item = parentPostItem;
                        // A type 0 parent gets its media list and a type 1 parent its poll
                        // options; other types keep just the parsed item. The lists are created on
                        // first use, so a parent with no entries keeps a null list.
                        if (parentPostItem.type == 0) {
                            // parse image data
                            JSONArray imageDataArray = new JSONArray(parentPostObject
                                    .getString("media"));
                            for (int k = 0; k < imageDataArray.length(); k++) {
                                JSONObject imageDataObject = imageDataArray
                                        .getJSONObject(k);
                                ItemMediaData imageData = ItemJsonParser.parseMedia(
                                        imageDataObject, context);
                                if (item.item.media == null) {
                                    item.item.media = new ArrayList();
                                }
                                item.item.media.add(imageData);

                            }
                        } else if (parentPostItem.type == 1) {
                            // parse poll data
                            JSONArray pollDataArray = new JSONArray(parentPostObject
                                    .getString("polldata"));
                            for (int k = 0; k < pollDataArray.length(); k++) {
                                JSONObject pollDataObject = pollDataArray
                                        .getJSONObject(k);
                                PollData pollData = ItemJsonParser.parsePoll(
                                        pollDataObject, context);
                                if (item.item.pollOptions == null) {
                                    item.item.pollOptions = new ArrayList();
                                }
                                item.item.pollOptions.add(pollData);

                            }
                        }
                    }
                    if (loadParams.items == null) {
                        loadParams.items = new ArrayList();
                    }
                    loadParams.items.add(item);

                    // offset follows the id of the last accepted row, so the next request
                    // continues after it. For example, rows with ids "57" and then "56" leave
                    // offset at 56. A non-numeric id throws after the row has already been added.
                    loadParams.offset = Integer.parseInt(item.id);

                }

            }
        } catch (Exception e) {
            // Any failure is logged and flagged like a server error. Rows added before it stay in
            // items, and lastId keeps its last value.
            e.printStackTrace();
            loadParams.isLoaded = true;
        }

        return loadParams;
    }

}
