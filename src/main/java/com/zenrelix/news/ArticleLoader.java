/*
 * Builds path-style URLs from a CommunityRequest plus AppConfig values, fetches them with
 * HttpClient on AsyncTask's thread pool, and turns the JSON into a list of ItemData or into
 * PagingState counts for a ResultListener. startRequest makes one FetchTask per call, and
 * fetchInBackground picks a branch by the request's action. deliverResult then runs on the main
 * thread, copies the task's list into the loader and calls the listener. Each task starts from the
 * loader's list as it stood when the task was made, and a branch that does not replace it passes
 * that list through.
 */
package com.zenrelix.news;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.CommunityRequest;
import com.zenrelix.common.FavoritesStore;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import app.feed.ItemJsonParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.news.PagingState;

/**
 * Runs one community request per call on a background thread and reports to ResultListener on the
 * main thread. All tasks from one loader share forumStats, so overlapping requests write into the
 * same object.
 */
public class ArticleLoader {


    /**
     * Called from deliverResult on the main thread; when null, the loader still stores the task's
     * list but forumStats is left as it is.
     */
    ResultListener listener;
    Context context;
    /**
     * Source of favorite ids for TYPE_SEARCH_FAVORITES; when null, that request returns false
     * before any URL is built.
     */
    FavoritesStore favorites;
    /**
     * Holds the list from the last delivered result. Each request fills a new list instead of
     * clearing this one, so a listener that kept an earlier list sees no change.
     */
    ArrayList items;
    /**
     * Created by the first stats request that gets a 200 response; deliverResult decides when it
     * is set back to null.
     */
    PagingState forumStats;
    int pendingCount = 0;
    int retryCount = 0;

    public interface ResultListener {
        void onResult(int requestType, boolean success, PagingState forumStats, ArrayList<ItemData> items);
    }

    public ArticleLoader(ResultListener listener, Context con, FavoritesStore favoritesStore) {
        this.listener = listener;
        context = con;
        favorites = favoritesStore;
    }

    /**
     * Tasks share the thread pool, so several requests can run at once and deliver in any order.
     * The varargs array holds the request and a null, and only index 0 is read.
     */
    public void startRequest(CommunityRequest request) {
        FetchTask task = new FetchTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, null);
    }

    /**
     * One request per task: fetchInBackground fills requestType and items off the main thread,
     * then deliverResult publishes them on it.
     */
    class FetchTask extends AsyncTask<CommunityRequest, Integer, Boolean> {
        /**
         * Set from the request's action in fetchInBackground; deliverResult uses it to decide
         * whether to clear forumStats and passes it to the listener.
         */
        int requestType = 0;
        /**
         * Captured in the constructor, on the thread that called startRequest, not when the task
         * runs; an earlier task that delivers in between does not change it.
         */
        ArrayList items = ArticleLoader.this.items;

        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected Boolean doInBackground(CommunityRequest... commRequest) {
            return fetchInBackground(commRequest);
        }

        /**
         * An action matching no branch skips all of them and returns false with the inherited
         * list.
         */
        protected Boolean fetchInBackground(CommunityRequest... commRequest) {
            Boolean result = false;
            requestType = commRequest[0].action;
            if (requestType == CommunityRequest.TYPE_ARTICLES) {
                try {
                    // Replaced before the request is made. A non-200 response delivers an empty
                    // list, and an exception partway through delivers only the items parsed so
                    // far.
                    items = new ArrayList();
                    // Requests a fixed 10 rows from validfrom 0, with the credentials and the
                    // device language as path segments.
                    String urlRequest = AppConfig.getInstance().getNewsBaseUrl() + "/articles/" + commRequest[0].forumId +
                            "/apikey/" + commRequest[0].apiKey + "/apisecret/" +
                            commRequest[0].apiSecret + "/applicationid/" +
                            commRequest[0].appId +
                            "/validfrom/0/rownum/10" +
                            "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse httpResponse = httpClient.get(urlRequest);
                    if (httpResponse.statusCode != 200) {
                        return false;
                    }

                    JSONArray jsonArray = new JSONArray(httpResponse.body);
                    int responseCount = jsonArray.length();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        ItemData item = ItemJsonParser.parseArticleItem(jObj, context);

                        // getting comments
                        try {
                            // A missing or malformed commentstext is caught here per article, so
                            // the article is still added, just with no comments attached from this
                            // loop.
                            JSONArray commentsArray = new JSONArray(jObj.getString("commentstext"));

                        for (int j = 0; j < commentsArray.length(); j++) {
                            JSONObject commentObj = commentsArray.getJSONObject(j);
                            CommentItemData comment = ItemJsonParser.parseComment(commentObj, context);
                            // The list is created on the first comment, so an empty comments array
                            // leaves comments as parseArticleItem returned it.
                            if (item.comments == null) {
                                item.comments = new ArrayList();
                            }
                            item.comments.add(comment);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // getting media
                        JSONArray mediaArray = new JSONArray(jObj.getString("media"));


                        // A bad media field is not caught per article as comments are: it ends the
                        // whole loop in the outer catch and leaves result false. With three
                        // articles and bad media on the second, one item is delivered.
                        for (int j = 0; j < mediaArray.length(); j++) {
                            JSONObject mediaObj = mediaArray.getJSONObject(j);
                            ItemMediaData mediaItem = ItemJsonParser.parseMedia(mediaObj, context);
                            if (item.media == null) {
                                item.media = new ArrayList();
                            }
                            item.media.add(mediaItem);
                        }

                        items.add(item);
                    }

                    // Reached only when every article parsed, and the only assignment that makes
                    // result true.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType == CommunityRequest.TYPE_FORUM_STATS) {
                try {
                    // A stored value of "0" makes the matching count below -1 instead of the
                    // server's number.
                    String lastArticleTimeStamp = AppConfig.getInstance().getLastValidFromTimestamp();
                    String lastCommunityTimestamp = AppConfig.getInstance().getLastCommunityTimestamp();

                    String urlRequest = AppConfig.getInstance().getCommunityBaseUrl()+ "/newarticlescountforum/" + commRequest[0].forumId +
                            "/apikey/" + commRequest[0].apiKey + "/apisecret/" +
                            commRequest[0].apiSecret + "/applicationid/" +
                            commRequest[0].appId + "/lastarticletimestap/" +
                            lastArticleTimeStamp + "/lastcommunitytimestamp/" +
                            AppConfig.getInstance().getLastCommunityTimestamp() +
                            "/forumid/" + AppConfig.getInstance().getForumId() +
                            "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse httpResponse = httpClient.get(urlRequest);
                    // Without a 200 response forumStats is not touched, so it keeps null or the
                    // values of an earlier response.
                    if (httpResponse.statusCode == 200) {
                        JSONObject jObj = new JSONObject(httpResponse.body);
                        if (forumStats == null) {
                            forumStats = new PagingState();
                        }

                        // The -1 replaces the count field, which is then not read; communitylive
                        // is read in every case.
                        if (lastArticleTimeStamp.equals("0")) {
                            forumStats.articleCount = -1;
                        } else {
                            forumStats.articleCount = jObj.getInt("count");
                        }
                        forumStats.communityLive = jObj.getInt("communitylive");

                        if (lastCommunityTimestamp.equals("0")) {
                            forumStats.postCount = -1;
                        } else {
                            forumStats.postCount = jObj.getInt("postcount");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType == CommunityRequest.TYPE_SEARCH) {
                try {
                    // The request object is changed in place: its query is replaced by the
                    // percent-encoded form that goes into the path.
                    commRequest[0].query = Uri.encode(commRequest[0].query, "utf-back");
                    String urlRequest = AppConfig.getInstance().getNewsBaseUrl() + "/searchhint/" + commRequest[0].forumId +
                            "/apikey/" + commRequest[0].apiKey + "/apisecret/" +
                            commRequest[0].apiSecret + "/applicationid/" +
                            commRequest[0].appId +
                            "/searchquery/" + commRequest[0].query +
                            "/rownum/" + AppConfig.getInstance().getPageSize() +
                            "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse httpResponse = httpClient.get(urlRequest);
                    // Without a 200 response items is not replaced, so the listener gets the
                    // inherited list with false.
                    if (httpResponse.statusCode == 200) {
                        JSONArray jsonArray = new JSONArray(httpResponse.body);
                        int dataSize = jsonArray.length();
                        items = new ArrayList();
                        // An empty result returns false with items already replaced by an empty list.
                        if (dataSize == 0) {
                            return false;
                        }
                        // Only media is attached to search hits; commentstext is not parsed in
                        // this branch.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            ItemData item = ItemJsonParser.parseArticleItem(jObj, context);

                            // getting media
                            JSONArray mediaArray = new JSONArray(jObj.getString("media"));


                            for (int j = 0; j < mediaArray.length(); j++) {
                                JSONObject mediaObj = mediaArray.getJSONObject(j);
                                ItemMediaData mediaItem = ItemJsonParser.parseMedia(mediaObj, context);
                                if (item.media == null) {
                                    item.media = new ArrayList();
                                }
                                item.media.add(mediaItem);
                            }
                            items.add(item);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType == CommunityRequest.TYPE_SEARCH_FAVORITES) {
                String urlRequest = null;
                try {
                    commRequest[0].query = Uri.encode(commRequest[0].query, "utf-back");
                    // With no FavoritesStore the request ends here; an inherited list is swapped
                    // for a new empty one, and a null one stays null.
                    if (favorites == null) {
                        if (items != null) {
                            items = new ArrayList();
                        }
                        return false;
                    }
                    // The store's ids go into the last path segment; this URL has no forum id or
                    // locale segment, unlike the others.
                    String idArguments = Uri.encode(favorites.getFavoriteIds(true), "utf-back");
                    if (idArguments.length() != 0) {

                        urlRequest = AppConfig.getInstance().getNewsBaseUrl() + "/searchhintfavorites/" +
                                "apikey/" + commRequest[0].apiKey + "/apisecret/" +
                                commRequest[0].apiSecret + "/applicationid/" +
                                commRequest[0].appId +
                                "/searchquery/" + commRequest[0].query +
                                "/rownum/" + AppConfig.getInstance().getPageSize() +
                                "/ids/" + idArguments;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.get(urlRequest);
                try {
                    // Parsed like TYPE_SEARCH: on 200 the list is replaced, an empty array returns
                    // false, and each hit gets only its media.
                    if (httpResponse.statusCode == 200) {
                        JSONArray jsonArray = new JSONArray(httpResponse.body);
                        int dataSize = jsonArray.length();
                        items = new ArrayList();
                        if (dataSize == 0) {
                            return false;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            ItemData item = ItemJsonParser.parseArticleItem(jObj, context);

                            // getting media
                            JSONArray mediaArray = new JSONArray(jObj.getString("media"));


                            for (int j = 0; j < mediaArray.length(); j++) {
                                JSONObject mediaObj = mediaArray.getJSONObject(j);
                                ItemMediaData mediaItem = ItemJsonParser.parseMedia(mediaObj, context);
                                if (item.media == null) {
                                    item.media = new ArrayList();
                                }
                                item.media.add(mediaItem);
                            }
                            items.add(item);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the articles branch sets result to true; stats, search and favorites requests
            // reach this line with false, so their outcome shows only in forumStats or items.
            return result;
        }

        /**
         * Called from onPostExecute on the main thread. The loader's list is updated before the
         * listener check, so the next task starts from this list even when there is no listener.
         */
        protected void deliverResult(Boolean result) {
            try {
                ArticleLoader.this.items = items;
                if (listener != null) {
                    // For stats requests the shared object is passed on; any other type clears it
                    // first, and the next stats response creates a new PagingState.
                    if (requestType != CommunityRequest.TYPE_FORUM_STATS) {
                        forumStats = null;
                    }
                    listener.onResult(requestType, result, forumStats, items);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
