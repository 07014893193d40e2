/*
 * Creates a poll on the server in three stages, on a background AsyncTask. First a GET creates the
 * poll and returns its id. Then one multipart POST per option sends the option text in a header
 * and an optional JPEG in the body. Finally a GET finishes the post. While this runs, the task
 * builds an ItemData for the new poll, adding one PollData per option the server accepts, and
 * hands it with the overall result to the PollListener on the main thread. Each sendPoll call
 * starts a new task with its own pendingItem.
 */
package com.zenrelix.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.BanStatusReporter;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class PollSender {

    /**
     * The endpoints are static final and read from AppConfig once, when the class is initialised,
     * so a later change to the base URL does not reach them.
     */
    static final String SEND_POLL_URL = AppConfig.getInstance().getBaseUrl() + "/sendpoll/";
    static final String FINISH_POST_URL = AppConfig.getInstance().getBaseUrl() + "/finishpost/";
    static final String SEND_OPTION_URL = AppConfig.getInstance().getBaseUrl() + "/sendpolloption2/";
    PollListener listener;
    Context context;

    public PollSender(PollListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void sendPoll(PollRequest request) {
        // The PollRequest[] passed to execute becomes the varargs array itself, which is why
        // doInBackground can cast it back to PollRequest[]. Only the first element is read.
        new SendPollTask().execute(new PollRequest[]{request, null});
    }

    public static interface PollListener {
        /**
         * Called on the main thread with a forum id and attempt count of 0, the success flag and
         * the item built during the upload. If the upload stopped part way, the item may hold
         * fewer options than were requested.
         */
        public void onPollSent(int forumId, boolean result, int attempts, ItemData item);
    }

    /**
     * A raw AsyncTask: doInBackground runs sendAll off the main thread, and onPostExecute passes
     * the resulting Boolean to onSendComplete on the main thread.
     */
    class SendPollTask extends AsyncTask {

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        /**
         * This boundary is declared in the Content-Type header and must match the markers written
         * around the single form part, including the closing marker with two trailing hyphens.
         */
        String boundary = "*****";
        String marker = "!!!";
        /**
         * Chunked streaming in 524288-byte chunks (1024 × 512) lets the body be sent without the
         * connection first buffering all of it to learn its length.
         */
        int chunkSize = 1024 * 512;
        /**
         * Created by initItem at the start of sendAll, extended by updateItemData for each
         * accepted option, and cleared once the listener has received it.
         */
        ItemData pendingItem;

        /**
         * Returns true only on HTTP 200. Any other status, or an exception, which is logged, gives
         * false.
         */
        private boolean finishPoll(PollRequest params, int pollId) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(FINISH_POST_URL)
                        .append("apikey/")
                        .append(params.apiKey)
                        .append("/apisecret/")
                        .append(params.apiSecret)
                        .append("/applicationid/")
                        .append(params.applicationId)
                        .append("/postid/")
                        .append(pollId)
                        .append("/parentpost/0");
                String url = sb.toString();
                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.fetch(url);
                if (httpResponse.statusCode == 200) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("SendPoll", "finishPoll", e);
            }
            return false;
        }

        /**
         * Builds a relative date string at minute resolution and keeps only the text before the
         * first comma, which drops a trailing clock time. For example, "5 minutes ago, 3:15 PM"
         * becomes "5 minutes ago". If there is no comma, or the comma is at index 0, the string
         * stays whole. An exception gives null.
         */
        private String getLocalizedDate(long time) {
            String dispDate = null;
            try {
                dispDate = (String) DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                int idx = dispDate.indexOf(",");
                if (idx > 0) {
                    dispDate = dispDate.substring(0, idx);
                }
            } catch (Exception e) {
                Log.e("SendPoll", "getLocalizedDate", e);
            }
            return dispDate;
        }

        /**
         * Seeds the item for the new poll before any network call, so the listener receives an
         * item even when the upload fails. Type 1 is the value PostsLoader also reads as a poll.
         * The creator fields come from AppConfig, not from the request.
         */
        private void initItem(PollRequest params) {
            pendingItem = new ItemData();
            pendingItem.type = 1;
            long time = System.currentTimeMillis();
            pendingItem.dateCreated = "" + time;
            pendingItem.relativeDate = getLocalizedDate(time);
            pendingItem.title = params.title;
            pendingItem.userName = AppConfig.getInstance().getUserName();
            pendingItem.userThumb = AppConfig.getInstance().getUserAvatar();
            pendingItem.userId = AppConfig.getInstance().getUserId();
        }

        private int sendPollRequest(PollRequest params) {
            // The title is encoded in place because it becomes a path segment of the URL. initItem
            // has already copied the raw title, so the item keeps the unencoded text while the
            // request now holds the encoded one.
            params.title = Uri.encode(params.title, "utf-back");

            try {

                StringBuilder sb = new StringBuilder();
                sb.append(SEND_POLL_URL)
                        .append("apikey/")
                        .append(params.apiKey)
                        .append("/apisecret/")
                        .append(params.apiSecret)
                        .append("/applicationid/")
                        .append(params.applicationId)
                        .append("/userid/")
                        .append(params.userId)
                        .append("/groupid/")
                        .append(params.groupId)
                        .append("/title/")
                        .append(params.title)
                        .append("/locale/")
                        .append(Locale
                                .getDefault()
                                .getLanguage());
                String pollUrl = sb.toString();
                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.fetch(pollUrl);

                // Returns the server's pollid on HTTP 200. A non-200 status, an unparsable body or
                // any other exception gives 0, which sendAll treats as failure.
                if (httpResponse.statusCode == 200) {

                    // Parse the response
                    JSONObject jObject = new JSONObject(httpResponse.body);
                    int pollId = jObject.getInt("pollid");
                    return pollId;
                } else {
                    return 0;
                }
            } catch (Exception e) {
                Log.e("SendPoll", "sendPoll", e);
            }
            return 0;
        }

        /**
         * rv starts at status 500 and becomes 200 only after a 200 response has been read in full.
         * Every other outcome, including exceptions, therefore reports failure to sendAll.
         */
        private HttpResponse sendPollChoice(PollRequest params, PollOptionHolder choice, int pollId) {
            HttpResponse rv = new HttpResponse();
            rv.statusCode = 500;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(SEND_OPTION_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                connection.setChunkedStreamingMode(chunkSize);

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("x-apikey", params.apiKey);
                connection.setRequestProperty("x-apisecret", params.apiSecret);
                connection.setRequestProperty("x-appid", "" + params.applicationId);
                connection.setRequestProperty("x-postid", "" + pollId);
                // The option text travels encoded in a header, so the form body carries only the
                // image part.
                connection.setRequestProperty("x-optiontext", Uri.encode(choice.text, "utf-back"));

                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(connection.getOutputStream());
                String header = twoHyphens + boundary + lineEnd;
                header = header + "Content-Disposition: form-data; name=\"upfile\";filename=\"nekoime\"" + lineEnd;
                header = header + "Content-Type: image/jpeg" + lineEnd;
                request.writeBytes(header);
                request.writeBytes(lineEnd);
                // With no image, the part is still sent with its image headers but an empty body.
                if (choice.image != null) {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // The bitmap is compressed to JPEG at quality 70 in memory and then written in
                    // one call.
                    choice.image.compress(Bitmap.CompressFormat.JPEG, 70, bs);

                    request.write(bs.toByteArray(), 0, bs.size());
                    bs.close();

                }

                request.writeBytes(lineEnd);
                request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                request.flush();
                request.close();

                // A non-200 response is not read, and rv stays at 500.
                if (connection.getResponseCode() == 200) {
                    BufferedInputStream responseStream = new BufferedInputStream(connection.getInputStream());

                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = responseStreamReader.readLine()) != null) {
                            sb.append(line);
                        }
                    } finally {
                        responseStreamReader.close();
                    }
                    String response = sb.toString();
                    rv.body = response;
                    rv.statusCode = 200;
                    // Options are added to the item only after a 200 reply, in the order they were
                    // sent.
                    updateItemData(response, params, choice, pollId);

                }
            } catch (Exception e) {
                Log.e("SendPoll", "sendPollChoice", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return rv;
        }

        /**
         * Reads the option's image URL and id from the reply, storing null when fullpath is the
         * literal text "null". A parse failure is logged and leaves the option out of the item,
         * but the upload still counts as successful.
         */
        private void updateItemData(String response, PollRequest params, PollOptionHolder choice, int pollId) {
            try {
                if (pendingItem.pollOptions == null) {
                    pendingItem.pollOptions = new ArrayList();
                }
                PollData data = new PollData();
                JSONObject jObject = new JSONObject(response);
                data.imageUrl = jObject.getString("fullpath");
                if (data.imageUrl.contentEquals("null")) {
                    data.imageUrl = null;
                }
                data.id = jObject.getInt("pollchoiceid");
                data.text = choice.text;
                data.postId = pollId;
                pendingItem.pollOptions.add(data);
            } catch (Exception e) {
                Log.e("SendPoll", "updateItemData", e);
            }
        }

        /**
         * Runs the stages in order and stops at the first failure. A poll id of 0 means creation
         * failed. An id of 1 marks the creator as banned: this is recorded and reported, and the
         * method returns true without sending options or finishing. Any other id clears a stored
         * ban and then uploads each option. The first option that fails returns false; otherwise
         * the result is finishPoll's.
         */
        protected Boolean sendAll(PollRequest... params) {
            PollRequest pr = params[0];
            initItem(pr);
            try {
                int pollId = sendPollRequest(pr);
                if (pollId > 0) {
                    HttpResponse rv = null;
                    // The stored ban flag is read first, so it is rewritten only when the server's
                    // answer differs from it. BanStatusReporter runs on every banned reply, but
                    // only on the first unbanned reply after a ban.
                    boolean banned = UserBannedManager.isUserBanned(context.getApplicationContext());

                    if (pollId == 1) {
                        // This is a banned user
                        if (banned == false) {
                            UserBannedManager.setUserBanned(context.getApplicationContext(), true);
                        }
                        BanStatusReporter.report(context, pr.userId, pr.apiKey, pr.apiSecret, pr.applicationId, 1);
                        return true;
                    }
                    // Not banned - let's unbar them if needed
                    if (banned) {
                        UserBannedManager.setUserBanned(context.getApplicationContext(), false);
                        BanStatusReporter.report(context, pr.userId, pr.apiKey, pr.apiSecret, pr.applicationId, 0);
                    }

                    // The item id is set only for a real poll id; the failure and ban paths leave
                    // it unset.
                    pendingItem.id = pollId;
                    // Send other parts
                    int size = pr.options.size();
                    for (int i = 0; i < size; i++) {
                        PollOptionHolder choice = (PollOptionHolder) pr.options.get(i);
                        // Null entries in the options list are skipped and do not count as
                        // failures.
                        if (choice != null) {
                            rv = sendPollChoice(pr, choice, pollId);
                            if (rv.statusCode != 200) {
                                return false;
                            }
                        }
                    }
                    // All done
                    return finishPoll(pr, pollId);
                }
            } catch (Exception e) {
                Log.e("SendPoll", "doInBackground", e);
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            return sendAll((PollRequest[]) params);
        }

        /**
         * The listener is always called with pendingItem, even when pollSent is false. If the
         * listener throws, the exception is logged and pendingItem stays set.
         */
        protected void onSendComplete(Boolean pollSent) {
            try {
                listener.onPollSent(0, pollSent, 0, pendingItem);
                pendingItem = null;
            } catch (Exception e) {
                Log.e("SendPoll", "onPostExecute", e);
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            onSendComplete((Boolean) o);
        }
    }
}
