/*
 * Background job that asks the community server how many forum alerts the signed-in user has and
 * posts a notification when there are any. onHandleWork builds the request URL from AppConfig's
 * base URL and user id and from LocaleUtils.getLanguage2(). It reads the whole response and looks
 * for an alertcount field in the JSON. In every case the finally block calls scheduleForumAlarm,
 * so the next check is scheduled even for a logged-out user, a non-200 response or an exception.
 */
package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.zenrelix.common.AppConfig;

import app.period.ForumNotifications;
import app.period.LocaleUtils;

public class ForumAlarmService extends JobIntentService {
    public static void enqueueWork(Context context, Intent intent) {
        // Job id 2002 identifies this service's work to JobIntentService, so every enqueue for
        // this class must use the same id.
        enqueueWork(context, ForumAlarmService.class, 2002, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("ForumAlarmService", "onHandleWork");
        try {
            if (AppConfig.getInstance().isUserLoggedIn()) {
                String urlString = AppConfig.getInstance().getCommunityBaseUrl() + "/alertcount/apikey/YOUR_API_KEY/apisecret/YOUR_API_SECRET/applicationid/YOUR_APPLICATION_ID/forumid/1/userid/" +
                        AppConfig.getInstance().getUserId() + "/locale/" + LocaleUtils.getLanguage2();
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    // Only a 200 response is read. Any other code is ignored without logging, and
                    // the inner finally still disconnects.
                    int code = urlConnection.getResponseCode();
                    if (code == 200) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(in));
                        StringBuilder total = new StringBuilder();
                        String line;
                        try {
                            while ((line = r.readLine()) != null) {
                                // Lines are joined without separators; a line break between JSON
                                // tokens is only whitespace, so parsing is unaffected.
                                total.append(line);
                            }
                        } finally {
                            r.close();
                        }
                        String json = total.toString();
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing alertcount, or a count of zero or less, shows nothing. The
                        // job's intent is passed on to the notification call.
                        if (jsonObject.has("alertcount")) {
                            int alertCount = jsonObject.getInt("alertcount");
                            if (alertCount > 0 ) {
                                ForumNotifications.showForumNotification(intent, alertCount);
                            }
                        }

                    }
                } finally {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception e) {
            // Network, I/O and JSON parse failures all end up here and are only logged.
            Log.e("ForumAlarmService", "Failed to download forum notifications", e);
        } finally {
            ForumNotifications.scheduleForumAlarm();
        }
    }
}
