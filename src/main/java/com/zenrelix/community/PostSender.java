/*
 * Publishes a community post in the background and reports the outcome through PostCallback. send
 * starts a SendPostTask, which first builds a local ItemData copy of the post and then creates the
 * post through the sendpost URL. It then uploads each image as a multipart JPEG under the returned
 * post id and, when images were sent, closes the post through finishpost. Along the way it keeps
 * the stored ban flag in line with the server's answer, and onPostExecute hands the item, or null
 * on failure, to the callback.
 */
package com.zenrelix.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.BanStatusReporter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class PostSender {
    /**
     * Used for the ban flag store, ban reports and relative date formatting; the ban store is
     * given its application context.
     */
    Context context;
    public static final int REQ_TYPE_SEND_POST = 0;

    /**
     * Called once per task after the background work ends; in the shown code resultCode is always
     * 0 and postItem is null whenever success is false.
     */
    public interface PostCallback {
        void onPostFinished(int reqType, boolean success, int resultCode, ItemData postItem);
    }

    /**
     * Built once when the class loads from the configured base URL; each ends with a slash, so the
     * path segments appended later start without one.
     */
    private static final String sendPostUrl = AppConfig.getInstance().getBaseUrl() + "/sendpost/";
    private static final String finishPostUrl = AppConfig.getInstance().getBaseUrl() + "/finishpost/";

    private static final String sendPostImageUrl = AppConfig.getInstance().getBaseUrl() + "/sendpostimage/";

    private PostCallback callback;

    PostSender(PostCallback callback, Context ctx) {
        this.callback = callback;
        context = ctx;
    }

    /**
     * The array is handed over as the varargs array itself, so doInBackground receives a
     * PostRequest[] and only element 0 is read; the callback then fires on the main thread through
     * onPostExecute.
     */
    public void send(PostRequest postData) {
        new SendPostTask().execute(new PostRequest[]{postData, null});
    }

    /**
     * Section with AsyncTask Code
     */
    class SendPostTask extends AsyncTask {
        /**
         * Each task started from this sender keeps its own item.
         */
        private ItemData postItem;

        private ItemData getPostItem() {
            return postItem;
        }

        private void setPostItem(ItemData postItem) {
            this.postItem = postItem;
        }

        /**
         * Returns true when the post was created and, if it had images, every non-null image was
         * uploaded and the post finished; any exception during these steps counts as failure.
         */
        protected Boolean runInBackground(PostRequest... postData) {
            boolean success = false;
            int noImages ;
            PostRequest post;
            post = postData[0];
            initItemData(post);
            try {

                // noImages doubles as the published flag: a post with images is created with
                // published 0 and only completed by finishPost after the uploads, while a post
                // without images is created with published 1.
                if (post.images != null && post.images.size() > 0) {
                    noImages = 0;
                } else {
                    noImages = 1;
                }

                int postid = sendPost(post, noImages);
                // sendPost returns 0 for any HTTP, JSON or network failure, so no further step is
                // attempted.
                if(postid <=0) {
                    return false;
                }
                // The stored flag is written only when it disagrees with the server; a banned
                // answer reports 1 every time, while 0 is reported only on the switch from banned
                // to unbanned.
                boolean isBanned = UserBannedManager.isUserBanned(context.getApplicationContext());
                // A post id of 1 marks the user as banned
                if(postid == 1) {

                    if(!isBanned) {
                        UserBannedManager.setUserBanned(context.getApplicationContext(), true);
                    }
                    BanStatusReporter.report(context,
                            post.userId,
                            post.apiKey,
                            post.apiSecret,
                            post.applicationId,
                            1);
                    // Counts as success although no images are uploaded and the item keeps
                    // whatever id ItemData starts with.
                    success = true;
                } else {

                    if(isBanned) {
                        UserBannedManager.setUserBanned(context.getApplicationContext(), false);
                        BanStatusReporter.report(context,
                                post.userId,
                                post.apiKey,
                                post.apiSecret,
                                post.applicationId,
                                0);
                    }
                    getPostItem().id = postid;
                    if (noImages == 0) {
                        success = true;
                        int count = post.images.size();
                        // Null entries are skipped; the first upload without status 200 stops the
                        // loop and skips finishPost. Example: with three images where the second
                        // fails, one media entry is added and the task reports failure.
                        for (int i = 0; i < count; i++) {
                            ImageAttachment held = post.images.get(i);
                            if (held != null) {
                                HttpResponse imageResponse = sendImage(post, held.image, postid);
                                if (imageResponse.statusCode != 200) {
                                    success = false;
                                    break;
                                }
                            }
                        }
                        if (success) {
                            success = finishPost(post, postid);
                        }
                    } else {
                        success = true;
                    }
                }
            } catch(Exception e) {
                Log.e("SendPost", "doInBackground", e);
                success = false;
            }

            return success;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((PostRequest[]) params);
        }

        /**
         * A failed task hands over null instead of its partly filled item; the reference is
         * cleared afterwards so the task no longer holds the item.
         */
        protected void handleResult(Boolean result) {
            try {
                if(result) {
                    getCallback().onPostFinished(REQ_TYPE_SEND_POST, result, 0, getPostItem());
                } else {
                    getCallback().onPostFinished(REQ_TYPE_SEND_POST, result, 0, null);
                }
                setPostItem(null);
            }
            catch (Exception e) {
                Log.e("SendPost", "onPostExecute", e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        /**
         * Marks the post complete on the server; true only for status 200, with any error logged
         * and returned as false.
         */
        private boolean finishPost(PostRequest post, int postid){
            boolean result = false;
            try {
                String sendUrl = getFinishPostUrl();
                sendUrl += "apikey/" + post.apiKey;
                sendUrl += "/apisecret/" + post.apiSecret;
                sendUrl += "/applicationid/" + post.applicationId;
                sendUrl += "/postid/" + postid;
                sendUrl += "/parentpost/" + post.parentPostId;
                HttpClient client = new HttpClient();
                HttpResponse res = client.fetch(sendUrl);
                if(res.statusCode == 200) {
                    result = true;
                }
            }
            catch (Exception e){
                Log.e("SendPost", "finishPost",e);
            }
            return result;
        }

        /**
         * Formats the time relative to now at minute resolution and keeps only the text before the
         * first comma, so a result shaped like "A, B" becomes "A"; a comma at index 0 is not cut,
         * and null comes back if formatting throws.
         */
        private String getLocalizedDate(long time) {
            String locDateTime = null;
            try {
                locDateTime = (String) DateUtils.getRelativeDateTimeString(
                        context,
                        time,
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.WEEK_IN_MILLIS,
                        0
                );
                int cutmark = locDateTime.indexOf(",");
                if (cutmark > 0) {
                    locDateTime = locDateTime.substring(0, cutmark);
                }
            } catch (Exception ex) {
                Log.e("SendPost", "getLocalizedDate", ex);
            }
            return locDateTime;
        }

        /**
         * This runs before sendPost, so the item keeps the unencoded title and body. dateCreated is
         * epoch milliseconds as text.
         */
        private void initItemData(PostRequest post) {
            setPostItem(new ItemData());
            long tm = System.currentTimeMillis();
            getPostItem().dateCreated = "" + tm;
            getPostItem().relativeDate = getLocalizedDate(tm);
            getPostItem().title = post.title;
            getPostItem().body = post.body;
            getPostItem().userName = AppConfig.getInstance().getUserName();
            getPostItem().userThumb = AppConfig.getInstance().getUserAvatar();
            getPostItem().userBadge = AppConfig.getInstance().getUserBadge();
        }

        /**
         * Uploads one bitmap for the given post id and returns status 200 with the response text
         * only when the server answered 200; every other outcome, including exceptions, leaves the
         * preset 500.
         */
        private HttpResponse sendImage(PostRequest post, Bitmap bitmap, int postid) {

            HttpResponse result = new HttpResponse();
            result.statusCode = 500;
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            BufferedReader r = null;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary =  "*****";
            int maxBufferSize = 512 * 1024;

            try
            {
                URL url = new URL(getSendPostImageUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // Chunked streaming sends the body in pieces of up to 512 KiB instead of letting
                // the connection buffer it whole to compute a length.
                conn.setChunkedStreamingMode(maxBufferSize);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("x-apikey", post.apiKey);
                conn.setRequestProperty("x-apisecret", post.apiSecret);
                // Credentials and the post id travel as headers here, not as URL path segments as
                // in the other two requests.
                conn.setRequestProperty("x-appid", post.applicationId + "");
                conn.setRequestProperty("x-postid", postid + "");

                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

                dos = new DataOutputStream( conn.getOutputStream() );

                // One multipart part: opening boundary, part headers, a blank line, the JPEG
                // bytes, then the closing boundary marked by its trailing two hyphens.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"upfile\";filename=\"nekoime\"" + lineEnd);
                dos.writeBytes("Content-Type: image/jpeg" + lineEnd);
                dos.writeBytes(lineEnd);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 70 of 100 trades size for detail; the whole JPEG is held in memory
                // before it is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                byte [] bufferBytes = bos.toByteArray();

                dos.write(bufferBytes, 0, bufferBytes.length);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                bos.close();
                dos.flush();
                dos.close();
                int responseCode = conn.getResponseCode();
                if(responseCode == 200) {
                    StringBuilder builder = new StringBuilder();
                    InputStream ins = new BufferedInputStream(conn.getInputStream());
                    r = new BufferedReader(new InputStreamReader(ins));
                    String line;
                    while ((line = r.readLine())  != null) {
                        builder.append(line);
                    }
                    result.body = builder.toString();
                    result.statusCode = 200;
                    updateItemData(result.body);
                }



            } catch (Exception ex) {
                Log.e("SendPost", "sendImage", ex);
            } finally {
                // Runs on every path, so the stream, the reader and the connection are released
                // even after an exception.
                try { if (dos != null) dos.close(); } catch (Exception e) { }
                try { if (r != null) r.close(); } catch (Exception e) { }
                if (conn != null) conn.disconnect();
            }

            return result;
        }

        /**
         * Creates the post through URL path segments and returns the server's postid, or 0 if the
         * status is not 200, the JSON lacks an integer postid, or any exception occurs.
         */
        private int sendPost(PostRequest post, int publish) {
            int postid = 0;
            String sUrlLinks ="";
            if(post.links != null && post.links.size() > 0) {
                StringBuilder builder = new StringBuilder();
                int count = post.links.size();
                // Link texts are joined with "!!!" and then encoded, e.g. links a and b give a!!!b
                // before encoding; no links, or an empty joined text, become "none", and the item
                // stores the same string that is sent.
                for(int i = 0; i < count; i++) {
                    builder.append(post.links.get(i).text);
                    if(i < count - 1) {
                        builder.append("!!!");
                    }
                }
                sUrlLinks = builder.toString();
                sUrlLinks = Uri.encode(sUrlLinks, "utf-back");
            }
            if(sUrlLinks.length() == 0) {
                sUrlLinks = "none";
            }
            getPostItem().links = sUrlLinks;


            // Encodes in place, so after this call the request holds the encoded title and body
            // while the item keeps the raw text; Uri.encode leaves the characters named in its
            // second argument unescaped.
            post.title = Uri.encode(post.title, "utf-back");
            post.body = Uri.encode(post.body, "utf-back");

            try {
                String sendUrl = getSendPostUrl();
                sendUrl += "apikey/" + post.apiKey;
                sendUrl += "/apisecret/" + post.apiSecret;
                sendUrl += "/applicationid/" + post.applicationId;
                sendUrl += "/userid/" + post.userId;
                sendUrl += "/groupid/" + post.groupId;
                sendUrl += "/parentpost/" + post.parentPostId;
                sendUrl += "/published/" + publish;
                sendUrl += "/title/" + post.title;
                sendUrl += "/body/" + post.body;
                sendUrl += "/links/" + sUrlLinks;
                sendUrl += "/locale/" + Locale.getDefault().getLanguage();
                HttpClient client = new HttpClient();
                HttpResponse res = client.fetch(sendUrl);
                if (res.statusCode == 200) {
                    JSONObject job = new JSONObject(res.body);
                    postid = job.getInt("postid");
                }
            }
            catch (Exception e){
                Log.e("SendPost", "sendPost", e);
            }
            return postid;
        }

        /**
         * Appends one media entry whose full and thumbnail paths both take the response's
         * fullpath, creating the list when absent; a parse error is logged and the entry skipped,
         * while the upload still counts as successful.
         */
        private void updateItemData(String respText) {
            try{
                if(getPostItem().media == null) {
                    getPostItem().media = new ArrayList<ItemMediaData>();
                }
                ItemMediaData item = new ItemMediaData();
                JSONObject jresp = new JSONObject(respText);
                item.fullPath = item.thumbPath = jresp.getString("fullpath");
                getPostItem().media.add(item);
            } catch (Exception ex) {
                Log.e("SendPost", "updateItemData", ex);
            }

        }
    }

    static String getFinishPostUrl() {
        return finishPostUrl;
    }

    static String getSendPostImageUrl() {
        return sendPostImageUrl;
    }

    static String getSendPostUrl() {
        return sendPostUrl;
    }

    /**
     * Read when a task finishes, so the callback given to the constructor receives the result of
     * every task this sender starts.
     */
    PostCallback getCallback() {
        return callback;
    }

}
