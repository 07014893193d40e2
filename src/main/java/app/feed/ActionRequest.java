package app.feed;

import com.zenrelix.common.CommunityRequest;

/**
 * A user action sent to the forum server (like, comment, report, sign-in ...) with its values.
 */
public class ActionRequest extends CommunityRequest {
    public static final String SHARE_URL = "https://feed.example/share/";

    public static final int LIKE = 101;
    public static final int REMOVE_LIKE = 102;
    public static final int COMMENT = 103;
    public static final int COMMENT_LIKE = 104;
    public static final int SPAM_REPORT = 105;
    public static final int COMMUNITY_SPAM_REPORT = 106;
    public static final int REPORT_USER = 107;
    public static final int BLOCK_USER = 108;
    public static final int UNBLOCK_USER = 109;
    public static final int MUTE_USER = 110;
    public static final int DELETE_COMMENT = 111;
    public static final int ADD_USER = 112;
    public static final int ADD_USER_V2 = 113;
    public static final int UPDATE_USERNAME = 114;
    public static final int PUT_COMMUNITY_VOTE = 115;
    public static final int FACEBOOK_LOGIN = ADD_USER;
    public static final int GOOGLE_LOGIN = ADD_USER_V2;
    public static final int EXTRA_COUNT = 122;
    public static final int SEARCH_HINTS = 123;
    // The news screens' actions: home's badge asks ArticleLoader for the forum stats; the detail
    // screen's comment, comment like and comment report go to CommunityUpdater, its loads to ArticleLoader.
    public static final int ACTION_NEWS = TYPE_FORUM_STATS;
    public static final int ACTION_COMMENT = COMMENT;
    public static final int ACTION_LIKE_COMMENT = COMMENT_LIKE;
    public static final int ACTION_REPORT_COMMENT = SPAM_REPORT;
    public static final int ACTION_LOAD_LIST = TYPE_ARTICLES;
    public static final int ACTION_LOAD_SEARCH = TYPE_SEARCH;
    public static final int ACTION_LOAD_FAVORITES = TYPE_SEARCH_FAVORITES;
    public static final int ACTION_LOAD_ITEMS = 131;
    public static final int ACTION_LOAD_MORE_ITEMS = 132;
    // The forum's item actions, as CommunityUpdater runs them: a poll vote, blocking a spammer,
    // reporting a user or a post, and likes.
    public static final int ACTION_ITEM_CLICK = PUT_COMMUNITY_VOTE;
    public static final int ACTION_BLOCK_SPAM = BLOCK_USER;
    public static final int ACTION_REPORT_HARASSMENT = REPORT_USER;
    public static final int ACTION_REPORT_INAPPROPRIATE = COMMUNITY_SPAM_REPORT;
    public static final int ACTION_REPORT_OTHER = COMMUNITY_SPAM_REPORT;
    public static final int ACTION_LIKE = LIKE;
    public static final int ACTION_UNLIKE = REMOVE_LIKE;
    // The forum screen's loads, as CommunityLoader runs them.
    public static final int ACTION_GET_GROUPS = GROUPS;
    public static final int ACTION_NOTIFICATION_COUNT = NOTIFICATION_COUNT;
    public static final int ACTION_SEARCH_HINTS = SEARCH_HINTS;

    public int commentId;
    public int position;
    public int itemType;
    public int limit;
    public int option;
    public String comment;
    public String name;
    public String displayName;
    public String email;
    public String password;
    public String gender;
    public String dob;
    public String birthday;
    public String photoUrl;
    public String thumbPath;
    public String socialId;
    public String queryKey;
    public String queryTag;
}
