package com.zenrelix.community;

import android.content.Context;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.ItemParser;

import java.util.ArrayList;
import java.util.Locale;

import loader.BackgroundLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of posts into the PostSummary passed in. Results build up in that same object
 * across loads.
 */
public class PostsLoader extends BackgroundLoader {
    PostSummary loadParams;
    Context context;
    String apiKey;
    String apiSecret;

    public PostsLoader(Context context, PostSummary mParams) {
        super(context);
        loadParams = mParams;
        this.context = context;
        apiKey = mParams.apiKey;
        apiSecret = mParams.apiSecret;
    }

    /**
     * The page is chosen only by lastId and rowCount in the path, so lastId must move forward
     * between calls to get the next page.
     */
    private String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getInstance().getBaseUrl())
                .append("/notificationsv11/apikey/")
                .append(apiKey)
                .append("/apisecret/")
                .append(apiSecret)
                .append("/applicationid/");
        sb.append(loadParams.applicationId);
        sb.append("/forumid/");
        sb.append(AppConfig.getInstance().getForumId());
        sb.append("/userid/");
        sb.append(AppConfig.getInstance().getUserId());
        sb.append("/lastid/");
        sb.append(loadParams.lastId);
        sb.append("/rownum/");
        sb.append(loadParams.rowCount);
        sb.append("/locale/");
        sb.append(Locale.getDefault().getLanguage());
        return sb.toString();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    /**
     * Narrows the result to PostSummary; any other type throws ClassCastException.
     */
    @Override
    public void deliverResult(Object data) {
        dispatchResult((PostSummary) data);
    }

    /**
     * Always starts a fresh load; no cached result is delivered on start.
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
            // Flags are cleared first because the same PostSummary object is reused for every
            // page.
            loadParams.serverError = false;
            loadParams.endReached = false;
            HttpClient httpClient = new HttpClient();
            String url = buildUrl();
            HttpResponse httpResponse = httpClient.fetch(url);

            // 204 means no more rows and 500 flags a server error. Any other status has its body
            // parsed as a JSON array.
            if (httpResponse.statusCode == 204) {
                loadParams.endReached = true;
                return loadParams;
            } else if (httpResponse.statusCode == 500) {
                loadParams.serverError = true;
                return loadParams;
            }

            JSONArray jsonArray = new JSONArray(httpResponse.body);

            int jsonLength = jsonArray.length();
            // A short page also ends paging. With rowCount 20, a page of 12 rows sets endReached;
            // exactly 20 leaves it false, so one more request is made.
            if (jsonLength < loadParams.rowCount || jsonLength == 0) {
                loadParams.endReached = true;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                ListRow item = ItemParser.parseRow(jObject, context);
                if (item != null) {

                    // parentpost holds a JSON array encoded as a string. A parent item is attached
                    // only when that array has exactly one element.
                    JSONArray parentpostData = new JSONArray(
                            jObject.getString("parentpost"));
                    if (parentpostData.length() == 1) {
                        JSONObject parentPostObject = parentpostData
                                .getJSONObject(0);
                        ItemData parentPostItem = ItemParser.parseItem(parentPostObject, context);
                        item.item = parentPostItem;
                        // Type 0 carries media entries and type 1 carries poll choices; other
                        // types attach no extra list.
                        if (parentPostItem.type == 0) {
                            // parse image data
                            JSONArray imageDataArray = new JSONArray(parentPostObject
                                    .getString("media"));
                            for (int k = 0; k < imageDataArray.length(); k++) {
                                JSONObject imageDataObject = imageDataArray
                                        .getJSONObject(k);
                                ItemMediaData imageData = ItemParser.parseMedia(
                                        imageDataObject, context);
                                if (item.item.mediaList == null) {
                                    item.item.mediaList = new ArrayList();
                                }
                                item.item.mediaList.add(imageData);

                            }
                        } else if (parentPostItem.type == 1) {
                            // parse poll data
                            JSONArray pollDataArray = new JSONArray(parentPostObject
                                    .getString("polldata"));
                            for (int k = 0; k < pollDataArray.length(); k++) {
                                JSONObject pollDataObject = pollDataArray
                                        .getJSONObject(k);
                                PollData pollData = ItemParser.parsePoll(
                                        pollDataObject, context);
                                if (item.item.pollList == null) {
                                    item.item.pollList = new ArrayList();
                                }
                                item.item.pollList.add(pollData);

                            }
                        }
                    }
                    if (loadParams.items == null) {
                        loadParams.items = new ArrayList();
                    }
                    loadParams.items.add(item);

                    // Moves the cursor to the last accepted row, so rows that parseRow rejects
                    // never move it.
                    loadParams.lastId = item.id;

                }

            }
        } catch (Exception e) {
            // Any failure is only logged. Rows added before it stay in items, and lastId keeps its
            // last value.
            e.printStackTrace();
        }

        return loadParams;
    }

}
