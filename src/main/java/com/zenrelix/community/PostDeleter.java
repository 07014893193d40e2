/*
 * Deletes one post with a GET to the deletepost endpoint on a background AsyncTask, then reports
 * the outcome to a DeleteListener on the main thread. The URL carries the credentials, user id,
 * post id and device language. Only an HTTP 200 reply counts as deleted.
 */
package com.zenrelix.community;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.HttpResponse;

import java.util.Locale;

public class PostDeleter {
    DeleteListener listener;
    Context context;

    public PostDeleter(DeleteListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void deletePost(DeletePostParams request) {
        // Each call starts its own task, and each task produces at most one listener call.
        new DeleteTask().execute(request);
    }

    public static interface DeleteListener {
        public void onDeleted(
                boolean
                        deleted);
    }

    class DeleteTask extends AsyncTask<DeletePostParams, Void, Boolean> {

        /**
         * A non-200 status or an exception, whose stack trace is printed, gives false. This method
         * never returns null.
         */
        protected Boolean requestDelete(DeletePostParams... params) {

            DeletePostParams ph = params[0];
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(AppConfig.getInstance().getBaseUrl())
                        .append("/deletepost/apikey/")
                        .append(ph.apiKey)
                        .append("/apisecret/")
                        .append(ph.apiSecret)
                        .append("/applicationid/");
                sb.append(ph.applicationId);
                sb.append("/userid/");
                sb.append(ph.userId);
                sb.append("/postid/");
                sb.append(ph.postId);
                sb.append("/locale/");
                sb.append(Locale.getDefault().getLanguage());
                String url = sb.toString();
                HttpClient httpClient = new HttpClient();
                HttpResponse httpResponse = httpClient.fetch(url);
                if (httpResponse.statusCode == 200) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A null result is mapped to false, so the listener always receives a plain boolean.
         * Notification happens only through onPostExecute, so AsyncTask does not call it for a
         * cancelled task.
         */
        protected void notifyListener(Boolean deleted) {
            if (deleted != null) {
                listener.onDeleted(deleted);
            } else {
                listener.onDeleted(false);
            }

        }

        @Override
        protected Boolean doInBackground(DeletePostParams... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            notifyListener(deleted);
        }
    }
}
