/*
 * Sends social and community actions, such as votes, likes, comments, reports, block and mute
 * changes, user registration and username changes, to a remote service as GET-style URLs built
 * from path segments, and reports the outcome to a listener. A caller builds a CommunityUpdater
 * with a listener and calls runAction with an ActionRequest. Each call starts a fresh
 * SocialActionTask, whose doInBackground picks a branch by the request's action code, builds the
 * URL and fetches it with JsonDownloader. The task keeps results in its own fields, which
 * onPostExecute reads on the main thread before calling the listener.
 */
package com.zenrelix.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import app.feed.DeviceInfo;
import app.feed.JsonDownloader;
import app.feed.RequestSigner;

import com.zenrelix.community.UserBannedManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listener and context for every task it starts. Each runAction call creates its own
 * task, so concurrent actions do not share task state.
 */
public class CommunityUpdater {

    /**
     * Callback used by onPostExecute. For ADD_USER, newUserId and payload carry the id and name
     * the server returned. For UPDATE_USERNAME, payload carries a status word. For every other
     * action they are 0 and an empty string.
     */
    public interface ActionListener {
        public void onActionResult(int actionType, boolean success, int newUserId, String payload, ArrayList<ItemData> items);
    }

    /**
     * May be null; onPostExecute then drops the result without calling anything.
     */
    ActionListener listener;
    Context context;
    FavoritesStore apiConfig;
    /**
     * Passed unchanged to the listener as the last argument of every callback.
     */
    ArrayList<ItemData> items;

    public CommunityUpdater(ActionListener listener, Context context, FavoritesStore apiConfig) {
        this.listener = listener;
        this.context = context;
        this.apiConfig = apiConfig;
    }

    /**
     * Returns at once; the network call runs off the calling thread, and the listener is called
     * later from onPostExecute.
     */
    public void runAction(ActionRequest request) {
        SocialActionTask action = new SocialActionTask();
        // The thread-pool executor lets several tasks run at the same time instead of one after
        // another. Only params[0] is read, so the trailing null element is ignored.
        action.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, null);
    }

    /**
     * One instance serves exactly one request, because AsyncTask instances cannot be executed
     * twice. Its fields carry results from doInBackground to onPostExecute.
     */
    class SocialActionTask extends AsyncTask<ActionRequest, String, Boolean> {

        /**
         * Filled from the request at the start of doInBackground; onPostExecute uses it to decide
         * which fields to hand to the listener.
         */
        int actionType = 0;
        int userId = 0;
        String userName = "";
        /**
         * Set only by the UPDATE_USERNAME branch. It stays empty when that branch sees a status
         * code other than 200, 403 or 422.
         */
        String resultMessage = "";

        // Reports the banned state to the server when the local user is flagged as banned
        private void updateBannedUserFlag(int userId, String apiKey, String secret, int appId) {
            try {
                // Ids of zero or below skip the banned check and make no request.
                if (userId > 0) {
                    boolean banned = UserBannedManager.isUserBanned(context.getApplicationContext());
                    if (banned) {
                        // The first entry names the endpoint, followed by alternating key and
                        // value entries. The list and base URL go to RequestSigner.sign, and the
                        // string it returns is the URL that gets fetched.
                        ArrayList<String> q = new ArrayList<>();
                        q.add("updatebanned");
                        q.add("apikey"); q.add(apiKey);
                        q.add("apisecret"); q.add(secret);
                        q.add("applicationid"); q.add(String.valueOf(appId));
                        q.add("userid"); q.add(String.valueOf(userId));

                        String url = AppPrefs.getInstance().getCommunityBaseUrl();
                        url = RequestSigner.sign(url, q);
                        JsonDownloader downloader = new JsonDownloader();
                        downloader.fetchJson(url);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, so a failure here does not change the TRUE result of the
                // username update that called it.
                Log.e("SocUpdAsyncTaskTaskFrag", "updateBannedUserFlag", e);
            }
        }

        /**
         * Runs on a background thread. At most one branch matches the action code, and codes that
         * match none fall through to the final FALSE. Any exception thrown inside a branch is
         * logged and also yields FALSE.
         */
        @Override
        protected Boolean doInBackground(ActionRequest... params) {
            // Stays empty if encoding the comment fails, and the request is then still sent with
            // an empty text segment.
            String encodedComment = "";
            actionType = params[0].action;

            try {

                // Builds the vote URL with voteid taken from itemType and the up segment from
                // position. Like most branches here, it returns false whatever the server answers.
                if (actionType == ActionRequest.PUT_COMMUNITY_VOTE) {

                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putcommunityvote/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/voteid/" + params[0].itemType +
                            "/up/" + params[0].position;

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                }

                if (actionType == ActionRequest.LIKE) {

                    // The like, unlike, comment, spam-report and comment-like branches use the
                    // news base URL. The others use the community base URL.
                    String getMetaUrl = AppPrefs.getInstance().getNewsBaseUrl() + "/putlike/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/userkey/" + params[0].itemId  // Key
                            ;

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.REMOVE_LIKE) {

                    String getMetaUrl = AppPrefs.getInstance().getNewsBaseUrl() + "/removelike/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/userkey/" + params[0].itemId  // Key
                            ;

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.COMMENT) { // ############# COMMENT #################

                    try {
                        // Uri.encode percent-encodes the comment so it fits in one path segment.
                        // Characters listed in the second argument are left as they are.
                        encodedComment = Uri.encode(params[0].comment, "utf-back");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Takes the user id from AppPrefs rather than from the request.
                    String getMetaUrl = AppPrefs.getInstance().getNewsBaseUrl() + "/putcomment/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret + "/applicationid/" + params[0].appId +
                            "/userkey/" + params[0].itemId + "/userid/" + AppPrefs.getInstance().getUserId() + "/text/" + encodedComment;

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);
                    // The comment branch is the only one of the simple actions whose result
                    // reflects the server: true only for HTTP 200.
                    if (response.statusCode == 200) {
                        return Boolean.TRUE;
                    } else {
                        return Boolean.FALSE;
                    }
                } else if (actionType == ActionRequest.SPAM_REPORT) { // ############# SPAM REPORT #################

                    // The reporting user id comes from AppPrefs, and the reported comment comes
                    // from commentId on the request.
                    String getMetaUrl = AppPrefs.getInstance().getNewsBaseUrl() + "/putspamreport/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/commentid/" + params[0].commentId + // comment id
                            "/userid/" + AppPrefs.getInstance().getUserId();

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);
                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.COMMENT_LIKE) { // ############# COMMENT LIKE #################

                    String getMetaUrl = AppPrefs.getInstance().getNewsBaseUrl() + "/putcommentlike/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/commentid/" + params[0].commentId; // comment id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.REPORT_USER) {

                    // Here request.userId is the user being reported, and the AppPrefs id is the
                    // one who reports.
                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putreportuser/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/reportedid/" + params[0].userId + // User id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Reporting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.BLOCK_USER) {

                    // Block, unblock and mute send the same two ids. The target is request.userId
                    // and the requester is the stored AppPrefs id. Only the endpoint differs.
                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putblockuser/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/blockedid/" + params[0].userId + // User id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Requesting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.UNBLOCK_USER) {

                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putunblockuser/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/blockedid/" + params[0].userId + // User id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Requesting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                }  else if (actionType == ActionRequest.MUTE_USER) {

                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putmuteuser/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/blockedid/" + params[0].userId + // User id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Requesting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.COMMUNITY_SPAM_REPORT) {

                    // Uses itemId as the post id. The delete-comment branch below builds the same
                    // shape of URL against a different endpoint.
                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putcommunityspamreport/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/postid/" + params[0].itemId + // Post id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Reporting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.DELETE_COMMENT) {

                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/putdeletecomment/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/postid/" + params[0].itemId + // Post id
                            "/userid/" + AppPrefs.getInstance().getUserId(); // Requesting user id

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);

                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.ADD_USER || actionType == ActionRequest.ADD_USER_V2) {
                    // Reset first, so a failed registration reports user id 0 and an empty name to
                    // the listener.
                    userId = 0;
                    userName = "";
                    // Encoded values are written back into the caller's request object, so the
                    // request holds encoded text after this branch runs.
                    params[0].name = Uri.encode(params[0].displayName, "utf-back"); // name
                    params[0].email = Uri.encode(params[0].email, "utf-back"); // email
                    params[0].password = Uri.encode(params[0].password, "utf-back"); // password
                    params[0].thumbPath = Uri.encode(params[0].photoUrl, "utf-back"); // Path to the thumbnail on the server
                    params[0].gender = Uri.encode(params[0].gender, "utf-back"); // Gender
                    params[0].dob = Uri.encode(params[0].birthday, "utf-back"); // Date of birth
                    // The locally stored ban state is sent as 1 or 0 with the registration.
                    int banFlag = UserBannedManager.isUserBanned(context.getApplicationContext()) ? 1 : 0;
                    String phone = Uri.encode(DeviceInfo.getDeviceModel(), "utf-back");
                    String transaction = Uri.encode(DeviceInfo.getUserAgent(context), "utf-back");
                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/adduser2/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/name/" + params[0].name +   // Name
                            "/email/" + params[0].email +   // Email
                            "/password/" + params[0].password + // Password
                            "/thumbpath/" + params[0].thumbPath + // Path to the thumbnail on the server
                            "/gender/" + params[0].gender + // Gender
                            "/dob/" + params[0].dob + // Date of birth
                            "/phone/" + phone +  // Phone id
                            "/banflag/" + banFlag + // Ban flag
                            "/transaction/" + transaction
                            ;
                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse response = downloader.fetchJson(getMetaUrl);
                    // Any status other than 200 skips parsing and ends at the FALSE below.
                    if (response.statusCode == 200) {

                        try {
                            JSONObject jResult = new JSONObject(response.body);
                            Log.i("SocUpdAsyncTaskTaskFrag", response.body);
                            // Both keys are required: if either is missing, getInt or getString
                            // throws JSONException, which is logged, and the branch returns FALSE.
                            userId = jResult.getInt("userid");
                            userName = jResult.getString("name");

                            // A banned value of 1 sets the local flag. Any other value, or a
                            // missing key, leaves the flag as it was, so this path never clears
                            // it.
                            if (jResult.has("banned")) {
                                int banned = jResult.getInt("banned");
                                if (1 == banned) {
                                    UserBannedManager.setUserBanned(context, true);
                                }
                            }

                            // Parse errors here have their own catch, so a malformed blocked list
                            // is logged and registration still returns TRUE. In that case
                            // setBlockedUsers is not reached and the stored list stays as it was.
                            try {
                                List<Integer> list = new ArrayList<>(0);
                                if (jResult.has("blocked_list")) {
                                    JSONArray jsonArray = jResult.getJSONArray("blocked_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject user = jsonArray.getJSONObject(i);
                                        // For example, the array
                                        // [{"blocked_user":7},{"blocked_user":9}] yields the list
                                        // [7, 9].
                                        int blockedUser = user.getInt("blocked_user");
                                        list.add(blockedUser);
                                    }
                                    AppPrefs.getInstance().setBlockedUsers(list);
                                } else {
                                    // Storing the empty list when the key is absent replaces any
                                    // blocked list saved earlier.
                                    AppPrefs.getInstance().setBlockedUsers(list);
                                }
                            } catch (Exception e) {
                                Log.e("SocUpdAsyncTaskTaskFrag", "doInBackground - parsing return result", e);
                            }

                            return Boolean.TRUE;
                        } catch (JSONException e) {
                            Log.e("SocUpdAsyncTaskTaskFrag", "doInBackground - parsing return result", e);
                        }
                    }
                    return Boolean.FALSE;
                } else if (actionType == ActionRequest.UPDATE_USERNAME) {

                    // Only the display name is encoded. The user id comes from the request, not
                    // from AppPrefs.
                    params[0].name = Uri.encode(params[0].displayName, "utf-back"); // name
                    String getMetaUrl = AppPrefs.getInstance().getCommunityBaseUrl() + "/updateusername/" +
                            "apikey/" + params[0].apiKey +
                            "/apisecret/" + params[0].apiSecret +
                            "/applicationid/" + params[0].appId +
                            "/userid/" + params[0].userId + // userid
                            "/name/" + params[0].name;   // Name

                    JsonDownloader downloader = new JsonDownloader();
                    HttpResponse result = downloader.fetchJson(getMetaUrl);
                    int rCode = result.statusCode;
                    // TRUE here means the server gave a recognised answer, and resultMessage tells
                    // which one. For example, 422 yields TRUE with "usernameTaken".
                    if (rCode == 200) {
                        resultMessage = "success";
                        // The banned flag is reported only after a successful rename.
                        updateBannedUserFlag(params[0].userId, params[0].apiKey, params[0].apiSecret, params[0].appId);
                        return Boolean.TRUE;
                    } else if (rCode == 403) {
                        resultMessage = "usernameForbidden";
                        return Boolean.TRUE;
                    } else if (rCode == 422) {
                        resultMessage = "usernameTaken";
                        return Boolean.TRUE;
                    }
                    // Any other status, such as 500, gives FALSE with an empty resultMessage.
                    return Boolean.FALSE;
                }

            } catch (Exception e) {
                Log.e("SocUpdAsyncTaskTaskFrag", "doInBackground", e);
            }

            // Reached for unknown action codes and after any exception caught above.
            return Boolean.FALSE;
        }

        /**
         * Runs on the main thread after doInBackground, so the task fields written there are
         * visible here.
         */
        @Override
        protected void onPostExecute(Boolean isValid) {

            try {
                // These locals shadow the task fields and default to 0 and an empty string for
                // actions that return no user data.
                int userId = 0;
                String userName = "";

                if (listener != null) {
                    if (actionType == ActionRequest.ADD_USER || actionType == ActionRequest.ADD_USER_V2) {
                        userId = SocialActionTask.this.userId;
                        userName = SocialActionTask.this.userName;
                    } else if (actionType == ActionRequest.UPDATE_USERNAME) {
                        // The status word goes in the listener's payload argument; userId stays 0.
                        userName = resultMessage;
                    }

                    // isValid is the Boolean returned by doInBackground. Every path there returns
                    // a non-null value, so unboxing it to boolean here does not fail.
                    listener.onActionResult(actionType, isValid, userId, userName, items);

                }
            } catch (Exception e) {
                // Exceptions thrown by the listener are caught and logged here, so a failing
                // callback does not crash the main thread.
                Log.e("SocUpdAsyncTaskTaskFrag", "onPostExecute", e);
            }
        }
    }

}
