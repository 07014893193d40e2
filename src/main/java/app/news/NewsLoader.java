/*
 * Loads pages of news items in the background into one ItemDataList that the caller hands in and
 * that every load both reads and changes. onStartLoading checks the host fragment's loading flag,
 * clears the list when it is stale, and forces a load. loadInBackground then builds a
 * mode-specific URL with buildUrl, fetches JSON, parses each article with its comments and media,
 * and appends the results. After each item, path and position are advanced so the next URL
 * continues from there. The isHidden and isFavourite flags report the outcome back in the same
 * object that is returned.
 */
package app.news;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zenrelix.common.FavoritesStore;
import app.feed.AppPrefs;
import com.zenrelix.common.HttpResponse;
import app.feed.ItemJsonParser;
import app.feed.JsonDownloader;

import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.news.NewsFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsLoader extends androidx.loader.content.AsyncTaskLoader<ItemDataList> {
    ItemDataList itemDataList;
    Context context;
    int mode;
    FavoritesStore favoritesProvider;
    NewsFragment host;
    String apiKey;
    String apiSecret;
    String searchQuery;
    public static int MODE_MAIN = 0;
    public static int MODE_FAVORITES = 1;
    public static int MODE_SEARCH = 2;
    public static int MODE_SEARCH_FAVORITES = 3;




    /**
     * The list's url and thumbnailUrl fields are read once here as the key and secret for every
     * URL. Only the application context is kept, so the loader holds no activity reference.
     */
    public NewsLoader(Context context, ItemDataList itemDataList, NewsFragment host, int mode, FavoritesStore favoritesProvider, String searchString) {
        super(context);
        this.itemDataList = itemDataList;
        this.context = context.getApplicationContext();
        this.apiKey = itemDataList.url;
        this.apiSecret = itemDataList.thumbnailUrl;
        this.mode = mode;
        this.favoritesProvider = favoritesProvider;
        this.searchQuery = searchString;

        this.host = host;
    }


    /**
     * Returns null only in the two favorites modes when the favorite id string is empty, and an
     * empty string for an unknown mode. Segments come from list fields: count fills applicationid,
     * index fills rownum, path fills validfrom, position fills loadedsofar and sortOrder fills
     * articleid.
     */
    private String buildUrl()
    {

        String urlStr = null;
        if(mode == MODE_MAIN) {
            // A null or empty path becomes "0" for the first main-mode page. After that it holds
            // the validFrom of the last item loaded.
            if(itemDataList.path == null || itemDataList.path.length() == 0) {
                itemDataList.path = "0";
            }

            String apiProdBaseUrl = AppPrefs.getInstance().getNewsBaseUrl();
            urlStr = apiProdBaseUrl + "/articles" + "/" + itemDataList.itemId + "/apikey/" + apiKey + "/apisecret/" + apiSecret + "/applicationid/" + itemDataList.count + "/validfrom/" + itemDataList.path + "/rownum/" + itemDataList.index + "/locale/" + Locale.getDefault().getLanguage();

        }
        else if(mode == MODE_FAVORITES) {

            String jsIds = favoritesProvider.getFavoriteIds(true);
            try {
                jsIds = Uri.encode(jsIds, "utf-back");
            } catch(Exception e){
                e.printStackTrace();
            }

            // With no favorites no request is built: urlStr stays null, and loadInBackground turns
            // that into a finished page with nothing added.
            if(jsIds.length() == 0) {
            } else {
                String apiProdBaseUrl = AppPrefs.getInstance().getNewsBaseUrl();
                urlStr = apiProdBaseUrl + "/favorites" + "/apikey/" + apiKey + "/apisecret/" + apiSecret + "/applicationid/" + itemDataList.count + "/articleid/" + itemDataList.sortOrder + "/rownum/" + itemDataList.index + "/ids/" + jsIds;
            }
        } else if(mode == MODE_SEARCH) {

            String encodedQuery = Uri.encode(searchQuery, "utf-back");
            String apiProdBaseUrl = AppPrefs.getInstance().getNewsBaseUrl();
            urlStr = apiProdBaseUrl + "/search" + "/" + itemDataList.itemId + "/apikey/" + apiKey + "/apisecret/" + apiSecret + "/applicationid/" + itemDataList.count + "/loadedsofar/" + itemDataList.position + "/searchquery/" + encodedQuery + "/rownum/" + itemDataList.index + "/locale/" + Locale.getDefault().getLanguage();

        } else if(mode == MODE_SEARCH_FAVORITES) {
            String encodedQuery = Uri.encode(searchQuery, "utf-back");
            String jsIds = favoritesProvider.getFavoriteIds(true);
            try {
                jsIds = Uri.encode(jsIds, "utf-back");
            } catch(Exception e){
                e.printStackTrace();
            }

            if(jsIds.length() == 0) {
            } else {
                String apiProdBaseUrl = AppPrefs.getInstance().getNewsBaseUrl();
                urlStr = apiProdBaseUrl + "/searchfavorites" + "/apikey/" + apiKey + "/apisecret/" + apiSecret + "/applicationid/" + itemDataList.count + "/loadedsofar/" + itemDataList.position + "/searchquery/" + encodedQuery + "/rownum/" + itemDataList.index + "/ids/" + jsIds;
            }
        }
        else
        {
            urlStr = "";
        }

        return urlStr;
    }




    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
       // While the host is not loading, nothing is fetched and no result is delivered for this
       // start.
       if(host.loading == false) {
           Log.d("", "onStartLoading() RETURN, list loading is false");
           return;
       }
        long curTime = System.currentTimeMillis();
        // the list is reloaded from scratch after five minutes
        if(curTime - itemDataList.timestamp >= 5 * 60 * 1000)
        {
            itemDataList.sortOrder = 0;
            itemDataList.path = "";
            itemDataList.position = 0;
            itemDataList.items.clear();
            itemDataList.isHidden = false;
        }
        // The timestamp is renewed on every start, so the five-minute window of 300000 ms counts
        // from the previous start rather than the first load. Starts two minutes apart never reset
        // the list.
        itemDataList.timestamp = System.currentTimeMillis();

        forceLoad();
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }


    @Override
    public void deliverResult(ItemDataList data) {
        super.deliverResult(data);
    }

    @Override
    public ItemDataList loadInBackground() {

        try {
            // Both flags are cleared on each load. isHidden ends paging and isFavourite marks a
            // 500 reply or a body that can't be read.
            itemDataList.isFavourite = false;
            itemDataList.isHidden = false;

            JsonDownloader jsonDownloader = new JsonDownloader();
            String urlStr =  buildUrl();
            if(urlStr == null) {
                if(mode == MODE_FAVORITES || mode == MODE_SEARCH_FAVORITES) {
                    itemDataList.isHidden = true;
                    return itemDataList;
                }
            }

            HttpResponse response = jsonDownloader.fetchJson(urlStr);

            if(response.statusCode == 204) {
                itemDataList.isHidden = true;
                return itemDataList;
            }

            if(response.statusCode == 500) {
                itemDataList.isFavourite = true;
                return itemDataList;
            }

            JSONArray jItems = new JSONArray(response.body);
            int length = jItems.length();
            // index is sent as rownum, so a shorter reply is taken as the last page. For example,
            // with index 20 and 12 items returned, isHidden is set, yet all 12 items are still
            // added below.
            if(length < itemDataList.index || length == 0) {
                itemDataList.isHidden = true;
            }

            // A successful favorites load is always treated as the last page, whatever the reply
            // length.
            if(mode == MODE_FAVORITES) {
                itemDataList.isHidden = true;
            }


            for (int n = 0; n < jItems.length(); n++) {
                JSONObject item = jItems.getJSONObject(n);
                ItemData itemData = ItemJsonParser.parseArticleItem(item, context);

                // Comments are parsed in their own try, so a missing or malformed commentstext
                // field only ends that item's comment list. Comments added before the failure
                // stay, and the item is still kept.
                try {
                    JSONArray jComments = new JSONArray(item.getString("commentstext"));
                    for (int k = 0; k < jComments.length(); k++) {
                        JSONObject commentObj = jComments.getJSONObject(k);
                        CommentItemData commentData = ItemJsonParser.parseComment(commentObj, context);
                        if(itemData.comments == null) {
                            itemData.comments = new ArrayList<>();
                        }
                        itemData.comments.add(commentData);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Media parsing has no inner catch. A missing media field or a bad entry jumps to
                // the outer catch, this item is dropped because it has not been added yet, and the
                // remaining items are skipped while earlier ones stay.
                JSONArray jMedia = new JSONArray(item.getString("media"));
                for (int k = 0; k < jMedia.length(); k++) {
                    JSONObject mediaObj = jMedia.getJSONObject(k);
                    ItemMediaData mediaData = ItemJsonParser.parseMedia(mediaObj, context);
                    if(itemData.media == null) {
                        itemData.media = new ArrayList<>();
                    }
                    itemData.media.add(mediaData);

                } // for media

                itemDataList.items.add(itemData);
                // buildUrl sends path and position as validfrom and loadedsofar on the next page
                // request.
                itemDataList.path = itemData.validFrom;
                itemDataList.position = itemDataList.position + 1;
            } // for items

        } catch (Exception e) {
            // On any failure the list is returned with the items set so far, flagged as failed.
            e.printStackTrace();
            itemDataList.isFavourite = true;
        }
        return itemDataList;
    }

}
