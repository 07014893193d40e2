package com.zenrelix.common;

import android.content.Context;
import android.util.Log;

import app.feed.AppPrefs;
import app.feed.RequestSigner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tells the forum server whether this device's user is banned (1) or no longer banned (0), in the
 * form CommunityUpdater reports a ban. Runs on the caller's thread; failures are only logged.
 */
public class BanStatusReporter {

    public static void report(Context context, int userId, String apiKey, String apiSecret, int appId, int banned) {
        try {
            ArrayList<String> q = new ArrayList<>(Arrays.asList("updatebanned", "apikey", apiKey, "apisecret", apiSecret,
                    "applicationid", String.valueOf(appId), "userid", String.valueOf(userId), "banned", String.valueOf(banned)));
            new HttpClient().fetch(RequestSigner.sign(AppPrefs.getInstance().getCommunityBaseUrl(), q));
        } catch (Exception e) {
            Log.e("BanStatusReporter", "report", e);
        }
    }
}
