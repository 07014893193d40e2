package com.zenrelix.common;

/**
 * One request to the feed or forum server: what to fetch (type), the keys to ask with and the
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
    public static final int SEARCH_COUNT = 9;
    public static final int SEARCH_HINT = 10;
    public static final int REQUEST_FEED = 11;
    public static final int REQUEST_COMMENTS = 12;
    public static final int ACTION_VIEW = 13;
    public static final int ACTION_LIKE = 14;
    public static final int ACTION_UNLIKE = 15;
    public static final int ACTION_BLOCK_USER = 16;
    public static final int ACTION_REPORT_SPAM = 17;
    public static final int ACTION_REPORT_NUDITY = 18;
    public static final int ACTION_REPORT_OTHER = 19;

    public int type;
    public int action;
    public String apiKey;
    public String apiSecret;
    public int appId;
    public int applicationId;
    public int forumId;
    public int streamId;
    public int itemId;
    public int userId;
    public int playCount;
    public int playPosition;
    public String query;
    public String searchQuery;
}
