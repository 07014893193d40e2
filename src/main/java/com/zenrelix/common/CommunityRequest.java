package com.zenrelix.common;

/**
 * One request to the feed or forum server: what to fetch (action), the keys to ask with and the
 * request's own values.
 */
public class CommunityRequest {
    public static final int TYPE_ARTICLES = 1;
    public static final int TYPE_FORUM_STATS = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_SEARCH_FAVORITES = 4;
    public static final int GROUPS = 5;
    public static final int NOTIFICATION_COUNT = 6;
    public static final int PHOTO_POSTS = 7;
    public static final int POST_COUNT = 8;

    public int action;
    public String apiKey;
    public String apiSecret;
    public int appId;
    public int forumId;
    public int streamId;
    public int itemId;
    public int userId;
    public String query;
}
