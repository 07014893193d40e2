package com.zenrelix.common;

import android.content.Context;

import app.feed.AppPrefs;

/**
 * The app-wide settings (AppPrefs) under the name the news and community screens use, with the
 * values those screens set for their run.
 */
public class AppConfig extends AppPrefs {
    private int backgroundColor;
    private boolean featureEnabled;
    private int primaryValue;
    private int secondaryValue;
    private String adUnitId;
    private String secondaryAdUnitId;
    private int forumId;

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

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    public void setPrimaryValue(int value) {
        primaryValue = value;
    }

    public void setSecondaryValue(int value) {
        secondaryValue = value;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setSecondaryAdUnitId(String id) {
        secondaryAdUnitId = id;
    }

    public int getForumId() {
        return forumId;
    }
}
