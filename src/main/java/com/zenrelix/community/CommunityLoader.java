/*
 * Loads community data on a background thread and reports it back on the main thread. load starts
 * a LoadTask, which builds a URL from the configured base URL, the request's credentials and the
 * device language, and fetches JSON. Results are written into the outer loader's fields: posts
 * into items, groups into groups, and counts into their own int fields. onPostExecute then hands
 * the listener the success flag, a count chosen by the action, and the current items and groups.
 * Every task started from one loader writes these same fields.
 */
package com.zenrelix.community;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import com.zenrelix.common.HttpResponse;
import app.feed.ItemJsonParser;
import app.feed.JsonDownloader;

import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityLoader {

    /**
     * Called once per finished load. requestType echoes the action. count is filled only for the
     * three count actions and is 0 for the others. items and groups are the loader's shared fields
     * whatever the action.
     */
    public interface ResultListener {
        void onLoaded(int requestType, boolean success, int count, ArrayList<ItemData> items, Groups group);
    }

    ResultListener listener;
    /**
     * Reused across loads. PHOTO_POSTS and SEARCH_HINTS clear it in place instead of replacing it,
     * so a list reference the listener kept from an earlier call is emptied and refilled too.
     */
    ArrayList<ItemData> items;
    int requestType;
    /**
     * Reported as the count for EXTRA_COUNT requests.
     */
    int extraCount;
    /**
     * Set only by a successful POST_COUNT load. A failed load leaves the previous value, and that
     * value is what gets reported.
     */
    int postCount;
    /**
     * Set only by a successful NOTIFICATION_COUNT load. A failure keeps the last value, which
     * starts at 0.
     */
    int notificationCount;
    int pendingCount;
    /**
     * Created on the first GROUPS response with status 200, then cleared in place on later ones.
     */
    Groups groups;
    /**
     * Passed to every ItemJsonParser call.
     */
    Context context;

    public CommunityLoader(ResultListener listener, Context context) {
        requestType = 0;
        extraCount = 0;
        postCount = 0;
        notificationCount = 0;
        pendingCount = 0;
        this.listener = listener;
        this.context = context;

    }

    /**
     * Each call starts a new task. Because tasks share the loader's fields, overlapping loads
     * write into the same items list. execute gets two varargs, request and null, and only the
     * first is read.
     */
    public void load(ActionRequest request) {
        CommunityLoader.LoadTask task = new CommunityLoader.LoadTask();
        task.execute(request, null);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. As an inner
     * class, the task writes the outer loader's fields directly.
     */
    class LoadTask extends AsyncTask<ActionRequest, String, Boolean> {

        /**
         * Shadows the outer requestType. Only this per-task copy is set, so each task's
         * onPostExecute reports its own action.
         */
        int requestType;

        /**
         * Dispatches on request.action. A type with no branch here returns FALSE without any network
         * call. requestType is stored in this task's own field so onPostExecute can pick the
         * matching count.
         */
        protected Boolean doInBackground(ActionRequest... requestPar) {

            ActionRequest request = requestPar[0];
            requestType = request.action;
            if(requestType == ActionRequest.PHOTO_POSTS) {
                try {
                    JsonDownloader downloader = new JsonDownloader();
                    // The list is emptied before the request is sent. A non-200 status or an
                    // exception below therefore leaves the listener with an empty list rather than
                    // the previous posts.
                    if (items == null) {
                        items = new ArrayList<ItemData>();
                    }
                    else {
                        items.clear();
                    }
                    String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
                    // The application id is written as the literal "4" here, while the other
                    // actions take request.appId.
                    String url = baseUrl+
                            "/photoposts/apikey/"+requestPar[0].apiKey+
                            "/apisecret/"+requestPar[0].apiSecret+
                            "/applicationid/"+"4"+
                            "/locale/"+ Locale.getDefault().getLanguage();

                    HttpResponse response = downloader.fetchJson(url);

                    // Any status other than 200 ends the load with FALSE before anything is
                    // parsed.
                    if(response.statusCode != 200) {
                        return Boolean.FALSE;
                    }
                    JSONArray itemList = new JSONArray(response.body);
                    int itemCount = itemList.length();
                    for (int i=0; i<itemList.length(); i++) {
                        JSONObject currentItem = itemList.getJSONObject(i);
                        ItemData newItem = ItemJsonParser.parsePostItem(currentItem, context);
                        // Posts the parser rejects are skipped. media stays null for a post
                        // whose media array is empty.
                        if(newItem != null) {
                            // The "media" value is read as text and parsed again as an array. A
                            // missing key throws, so the load ends with FALSE, but the posts added
                            // so far stay in items.
                            JSONArray mediaList = new JSONArray(currentItem.getString("media"));
                            for (int j=0; j<mediaList.length(); j++) {
                                JSONObject currentMedia = mediaList.getJSONObject(j);
                                ItemMediaData media = ItemJsonParser.parseMedia(currentMedia, context);
                                if(newItem.media == null) {
                                    newItem.media = new ArrayList<ItemMediaData>();
                                }
                                newItem.media.add(media);
                            }
                            items.add(newItem);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            else if(requestType == ActionRequest.NOTIFICATION_COUNT) {
                try {
                    JsonDownloader downloader = new JsonDownloader();
                    String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
                    // The forum id comes from the default tab in preferences, and the user id
                    // comes from the request.
                    String url = baseUrl+"/notificationcount"+
                            "/apikey/"+requestPar[0].apiKey+
                            "/apisecret/"+requestPar[0].apiSecret+
                            "/applicationid/"+requestPar[0].appId+
                            "/forumid/"+AppPrefs.getInstance().getDefaultTab()+
                            "/userid/"+requestPar[0].userId+
                            "/locale/"+Locale.getDefault().getLanguage();
                    HttpResponse response = downloader.fetchJson(url);
                    // Only status 200 returns TRUE. Any other status falls through to FALSE and
                    // leaves notificationCount unchanged.
                    if(response.statusCode == 200) {
                        JSONObject ob = new JSONObject(response.body);
                        notificationCount = ob.getInt("notificationcount");
                        return Boolean.TRUE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }
            else if(requestType == ActionRequest.POST_COUNT) {
                try {
                    JsonDownloader downloader = new JsonDownloader();
                    String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
                    // The count is requested with loadedsofar fixed at 0 and rownum at 10,
                    // whatever the page size in preferences.
                    String url = baseUrl+"/postcount"+
                            "/apikey/"+requestPar[0].apiKey+
                            "/apisecret/"+requestPar[0].apiSecret+
                            "/applicationid/"+requestPar[0].appId+
                            "/forumid/"+AppPrefs.getInstance().getDefaultTab()+
                            "/loadedsofar/0/userid/"+requestPar[0].userId+"/rownum/10/locale/"+
                            Locale.getDefault().getLanguage();
                    HttpResponse response = downloader.fetchJson(url);
                    if(response.statusCode == 200) {
                        JSONObject ob = new JSONObject(response.body);
                        postCount = ob.getInt("postcount");
                        return Boolean.TRUE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }
            else if(requestType == ActionRequest.GROUPS) {
                try {
                    request.query = Uri.encode(request.query,"utf-back");
                    JsonDownloader downloader = new JsonDownloader();
                    String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
                    // The user id comes from AppPrefs, not from request.userId as in the count
                    // actions.
                    String url = baseUrl + "/groups/apikey/"+ requestPar[0].apiKey+
                            "/apisecret/"+ requestPar[0].apiSecret+
                            "/applicationid/"+ requestPar[0].appId+
                            "/userid/"+ AppPrefs.getInstance().getUserId()+
                            "/locale/"+ Locale.getDefault().getLanguage();
                    HttpResponse response = downloader.fetchJson(url);
                    if(response.statusCode == 200) {
                        JSONArray jArray = new JSONArray(response.body);
                        int groupCount = jArray.length();
                        // groups is created or cleared before the count is checked. An empty array
                        // therefore yields FALSE together with an empty, non-null groups list.
                        if(groups == null) {
                            groups = new Groups();
                            groups.groups = new ArrayList<GroupData>();
                        }
                        else {
                            groups.groups.clear();
                        }
                        if(groupCount == 0) {
                            return Boolean.FALSE;
                        }
                        for (int i=0; i<groupCount; i++) {
                            JSONObject currentItem = jArray.getJSONObject(i);
                            GroupData newGroup = ItemJsonParser.parseGroup(currentItem, context);
                            groups.groups.add(newGroup);
                        }
                        return Boolean.TRUE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }
            else if(requestType == ActionRequest.SEARCH_HINTS) {
                try {
                    // request and requestPar[0] are the same object, so the encoded query stored
                    // here is the one placed after /searchquery/ below.
                    request.query = Uri.encode(request.query,"utf-back");
                    JsonDownloader downloader = new JsonDownloader();
                    String baseUrl = AppPrefs.getInstance().getCommunityBaseUrl();
                    String url = baseUrl+"/searchhintcommunity"+
                            "/apikey/"+requestPar[0].apiKey+
                            "/apisecret/"+requestPar[0].apiSecret+
                            "/applicationid/"+requestPar[0].appId+
                            "/forumid/"+AppPrefs.getInstance().getDefaultTab()+
                            "/searchquery/"+requestPar[0].query+
                            "/rownum/"+ AppPrefs.getInstance().getPageSize()+
                            "/locale/"+Locale.getDefault().getLanguage();
                    HttpResponse response = downloader.fetchJson(url);
                    if(response.statusCode == 200) {
                        JSONArray itemList = new JSONArray(response.body);
                        int itemCount = itemList.length();
                        // items is cleared only if it exists, and it is created lazily at the
                        // first accepted post. An empty result on a loader that never filled items
                        // leaves it null, and the listener receives null.
                        if(items != null) {
                            items.clear();
                        }
                        for (int i=0; i<itemList.length(); i++) {
                            JSONObject currentItem = itemList.getJSONObject(i);
                            ItemData newItem = ItemJsonParser.parsePostItem(currentItem, context);
                            if(newItem != null) {
                                JSONArray mediaList = new JSONArray(currentItem.getString("media"));
                                for (int j=0; j<mediaList.length(); j++) {
                                    JSONObject currentMedia = mediaList.getJSONObject(j);
                                    ItemMediaData media = ItemJsonParser.parseMedia(currentMedia, context);
                                    if(newItem.media == null) {
                                        newItem.media = new ArrayList<ItemMediaData>();
                                    }
                                    newItem.media.add(media);
                                }

                                // "poststext" is parsed the same way as "media". comments
                                // stays null when the array is empty.
                                JSONArray commentList = new JSONArray(currentItem.getString("poststext"));
                                for (int k=0; k<commentList.length(); k++) {
                                    JSONObject currentComment = commentList.getJSONObject(k);
                                    CommentItemData comment = ItemJsonParser.parseCommentItem(currentComment, context);
                                    if(newItem.comments == null) {
                                        newItem.comments = new ArrayList<CommentItemData>();
                                    }
                                    newItem.comments.add(comment);
                                }

                                // Lazy creation, because this branch does not create the list up
                                // front the way PHOTO_POSTS does.
                                if(items == null) {
                                    items = new ArrayList<ItemData>();
                                }
                                items.add(newItem);
                            }
                        }
                        return Boolean.TRUE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        }

        /**
         * Picks the count from this task's action. For example, a POST_COUNT task reports
         * postCount, while PHOTO_POSTS and GROUPS report 0. items and groups are passed as the
         * last load that filled them left them, even for count actions.
         */
        protected void onPostExecute(Boolean success) {
            try {
                if (listener != null) {
                    int count = 0;
                    if(requestType == ActionRequest.EXTRA_COUNT) count = extraCount;
                    if(requestType == ActionRequest.POST_COUNT) count = postCount;
                    if(requestType == ActionRequest.NOTIFICATION_COUNT) count = notificationCount;
                    listener.onLoaded(requestType, success, count, items, groups);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
