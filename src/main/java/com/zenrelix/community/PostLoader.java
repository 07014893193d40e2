/*
 * Runs one CommunityRequest per load call on an AsyncTask, fetching posts with media, search
 * hints, groups, or a post or notification count from the configured server, and passes the
 * outcome to a Listener on the main thread. Each request is an HTTP GET whose parameters are path
 * segments appended to the base URL, and the JSON reply is parsed into fields of the outer object.
 * Those fields outlive a single task: items and groups are cleared and refilled by each matching
 * fetch and the counts keep their last value, so overlapping loads on one instance share and
 * overwrite them.
 */
package com.zenrelix.community;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.CommunityRequest;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.ItemParser;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostLoader {
    Context context;
    Listener listener;
    /**
     * Result list for post and search-hint fetches; the same list object is handed to the listener
     * each time.
     */
    ArrayList items;
    /**
     * Groups from the last GROUPS fetch; later fetches clear its items list rather than replace
     * it.
     */
    Groups groups;
    int requestType = 0;
    int searchCount = 0;
    int postCount = 0;
    int notificationCount = 0;
    int unusedCount = 0;

    public interface Listener {
        /**
         * ok is the fetch result; count is nonzero only for count request types, and items or
         * groups may be null if no fetch has created them yet.
         */
        void onLoaded(int type, boolean ok, int itemCount, ArrayList items, Groups groups);
    }

    public PostLoader(Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void load(CommunityRequest request) {

        FetchTask fetchTask = new FetchTask();
        // A new task per call; fetch reads only the first argument, so the trailing null is
        // ignored.
        fetchTask.execute(request, null);
    }

    class FetchTask extends AsyncTask<CommunityRequest, Void, Boolean> {
        /**
         * Set in fetch on the background thread and read in deliverResult on the main thread to
         * pick the count; it is separate from the outer requestType field.
         */
        int requestType = 0;

        @Override
        protected Boolean doInBackground(CommunityRequest... params) {
            Boolean out = fetch(params);
            return out;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        /**
         * Chooses a branch by request type and returns true only after a 200 response has been
         * parsed; a non-200 status, an exception or an unhandled type returns false.
         */
        protected Boolean fetch(CommunityRequest... params) {

            requestType = params[0].type;

            if(requestType == CommunityRequest.PHOTO_POSTS) {
                try {
                    HttpClient httpClient = new HttpClient();

                    // The list is emptied before the request, so a failed fetch leaves it empty or
                    // holding only the rows parsed before the failure.
                    if(items != null) {
                        items.clear();
                    } else {
                        items = new ArrayList();
                    }

                    // Credentials, application id and the device language go in as raw path
                    // segments without escaping.
                    String QUERY_URL = AppConfig.getInstance().getBaseUrl() + "/photoposts/apikey/" + params[0].apiKey + "/apisecret/" +
                            params[0].apiSecret + "/applicationid/" + params[0].applicationId +  "/locale/" + Locale.getDefault().getLanguage();

                    HttpResponse response = httpClient.get(QUERY_URL);
                    if (response.statusCode == 200) {

                        JSONArray jarray = new JSONArray(response.body);
                        final int rowcount = jarray.length();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject rowobject = jarray.getJSONObject(i);
                            ItemData itemData = ItemParser.parseItem(rowobject, context);
                            if(itemData == null) {
                                continue;
                            }
                            // The media field holds a JSON array encoded as a string, so it is
                            // parsed a second time; a missing field throws and fails the whole
                            // fetch.
                            JSONArray jarrayMedia = new JSONArray(rowobject.getString("media"));
                            for (int j = 0; j < jarrayMedia.length(); j++) {
                                JSONObject rowobjectMedia = jarrayMedia.getJSONObject(j);
                                ItemMediaData mediaData = ItemParser.parseMedia(rowobjectMedia, context);
                                // mediaList is created on the first media entry, so a post without
                                // media keeps whatever mediaList ItemParser gave it.
                                if(itemData.mediaList == null) {
                                    itemData.mediaList = new ArrayList<ItemMediaData>();
                                }
                                itemData.mediaList.add(mediaData);
                            }
                            items.add(itemData);
                        }
                    } else {
                        return false;
                    }
                    return true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            } else if(requestType == CommunityRequest.NOTIFICATION_COUNT) {
                try {
                    // The count is scoped by the configured forum id and the request's user id;
                    // the reply is an object with an integer notificationcount.
                    String QUERY_URL = AppConfig.getInstance().getBaseUrl() + "/notificationcount/apikey/" + params[0].apiKey + "/apisecret/" +
                            params[0].apiSecret + "/applicationid/" + params[0].applicationId  + "/forumid/" + AppConfig.getInstance().getForumId() +
                            "/userid/" + params[0].userId + "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse response = httpClient.get(QUERY_URL);
                    if (response.statusCode == 200) {
                        JSONObject jobject = new JSONObject(response.body);
                        notificationCount = jobject.getInt("notificationcount");
                        return true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            } else if(requestType == CommunityRequest.POST_COUNT) {
                try {
                    // This query always sends loadedsofar 0 and rownum 10 in the path.
                    String QUERY_URL = AppConfig.getInstance().getBaseUrl() + "/postcount/apikey/" + params[0].apiKey + "/apisecret/" +
                            params[0].apiSecret + "/applicationid/" + params[0].applicationId  + "/forumid/" + AppConfig.getInstance().getForumId() +
                            "/loadedsofar/0/userid/" + params[0].userId + "/rownum/10/locale/"
                            + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse response = httpClient.get(QUERY_URL);
                    if (response.statusCode == 200) {
                        JSONObject jobject = new JSONObject(response.body);
                        postCount = jobject.getInt("postcount");
                        return true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            } else if(requestType == CommunityRequest.GROUPS) {
                try {
                    // The query is escaped in place on the caller's request object; the URL itself
                    // uses the user id from AppConfig rather than the request's userId.
                    params[0].searchQuery = Uri.encode(params[0].searchQuery, "utf-back");
                    String QUERY_URL = AppConfig.getInstance().getBaseUrl() + "/groups/apikey/" + params[0].apiKey + "/apisecret/" +
                            params[0].apiSecret + "/applicationid/" + params[0].applicationId  + "/userid/" + AppConfig.getInstance().getUserId()+
                            "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse response = httpClient.get(QUERY_URL);
                    if (response.statusCode == 200) {

                        JSONArray jarray = new JSONArray(response.body);
                        final int rowcount = jarray.length();
                        // Created on first use; later fetches clear its items so the listener sees
                        // only this reply's groups.
                        if(groups == null) {
                            groups = new Groups();
                            groups.items = new ArrayList<GroupData>();
                        } else {
                            groups.items.clear();
                        }
                        // An empty array counts as failure and leaves groups with an empty items
                        // list.
                        if(rowcount == 0) {
                            return false;
                        }
                        for(int i = 0; i < jarray.length(); i++) {
                            JSONObject rowobject = jarray.getJSONObject(i);
                            GroupData groupData = ItemParser.parseGroup(rowobject, context);
                            groups.items.add(groupData);
                        }
                        return true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            } else if(requestType == CommunityRequest.SEARCH_HINT) {
                try {
                    // Uri.encode escapes the query so it fits in one path segment, leaving the
                    // characters in its second argument unescaped, and stores the result back on
                    // the request.
                    params[0].searchQuery = Uri.encode(params[0].searchQuery, "utf-back");
                    String QUERY_URL = AppConfig.getInstance().getBaseUrl() + "/searchhintcommunity/apikey/" + params[0].apiKey + "/apisecret/" +
                            params[0].apiSecret + "/applicationid/" + params[0].applicationId  + "/forumid/" + AppConfig.getInstance().getForumId() +
                            "/searchquery/" + params[0].searchQuery + "/rownum/" + AppConfig.getInstance().getRowCount() +
                            "/locale/" + Locale.getDefault().getLanguage();

                    HttpClient httpClient = new HttpClient();
                    HttpResponse response = httpClient.get(QUERY_URL);
                    if (response.statusCode == 200) {

                        JSONArray jarray = new JSONArray(response.body);
                        // Unlike the post branch, the list is cleared only after a 200 reply and
                        // created only when an item is added, so a zero-result search on a fresh
                        // instance hands null items to the listener.
                        if(items != null) {
                            items.clear();
                        }
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject rowobject = jarray.getJSONObject(i);
                            ItemData itemData = ItemParser.parseItem(rowobject, context);
                            if(itemData == null) {
                                continue;
                            }

                            JSONArray jarrayMedia = new JSONArray(rowobject.getString("media"));
                            for (int j = 0; j < jarrayMedia.length(); j++) {
                                JSONObject rowobjectMedia = jarrayMedia.getJSONObject(j);
                                ItemMediaData mediaData = ItemParser.parseMedia(rowobjectMedia, context);
                                if(itemData.mediaList == null) {
                                    itemData.mediaList = new ArrayList<ItemMediaData>();
                                }
                                itemData.mediaList.add(mediaData);
                            }

                            // Each hint also carries the post's text entries from poststext,
                            // another JSON array encoded as a string, parsed into comments.
                            JSONArray jarrayText = new JSONArray(rowobject.getString("poststext"));
                            for (int j = 0; j < jarrayText.length(); j++) {
                                JSONObject rowobjectText = jarrayText.getJSONObject(j);
                                CommentItemData commentItemData = ItemParser.parseComment(rowobjectText, context);
                                if(itemData.comments == null) {
                                    itemData.comments = new ArrayList<CommentItemData>();
                                }
                                itemData.comments.add(commentItemData);
                            }

                            if(items == null) {
                                items = new ArrayList();
                            }
                            items.add(itemData);
                        }
                        return true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return false;
            }

            return false;
        }

        /**
         * Runs on the main thread through onPostExecute and picks count by type: POST_COUNT passes
         * postCount, NOTIFICATION_COUNT notificationCount, SEARCH_COUNT searchCount, and every
         * other type 0. Exceptions thrown by the listener are caught and printed so they do not
         * escape onPostExecute.
         */
        protected void deliverResult(Boolean data) {
            try {
                // Invoke the callback with the latest data.
                if (listener != null) {
                    int count = 0;
                    if(requestType ==  CommunityRequest.SEARCH_COUNT) {
                        count = searchCount;
                    }
                    if (requestType ==  CommunityRequest.POST_COUNT) {
                        count = postCount;
                    }
                    if (requestType ==  CommunityRequest.NOTIFICATION_COUNT) {
                        count = notificationCount;
                    }

                    listener.onLoaded(requestType, data, count, items, groups);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
