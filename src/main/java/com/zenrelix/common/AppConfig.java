package com.zenrelix.common;

import android.content.Context;

import app.feed.AppPrefs;

/**
 * The app-wide settings (AppPrefs) under the name the news and community screens use, with the
 * values those screens set for their run.
 */
public class AppConfig extends AppPrefs {
    public static void init(Context context) {
        initContext(context);
        if (!(instance instanceof AppConfig)) {
            instance = new AppConfig();
        }
    }

    public static AppConfig getInstance() {
        if (!(instance instanceof AppConfig)) {
            instance = new AppConfig();
        }
        return (AppConfig) instance;
    }

    /** The forum the app's other forum requests name, AppPrefs' default tab. */
    public int getForumId() {
        return getDefaultTab();
    }

    /** The forum server's address, the one the community screens ask. */
    public String getBaseUrl() {
        return getCommunityBaseUrl();
    }

    public String getUserAvatar() {
        return getUserPhoto();
    }

    /** The signed-in user's badge on the posts they write; the forum login hands none, so none. */
    public String getUserBadge() {
        return "";
    }
}
