/*
 * Keeps the app's user, theme, read-state, poll and forum settings in the default
 * SharedPreferences, while page sizes, base URLs, placement ids and the current user sit only in
 * fields of one shared instance. Callers get the instance from getInstance after initContext has
 * stored a Context, because every preference-backed method opens the default preferences through
 * that Context on each call. Getters fall back to fixed defaults when a key was never written.
 * Setters write through an editor with apply, which updates the in-memory copy at once and saves
 * to disk in the background, so a later read in the same process already sees the new value.
 * Per-item flags use a key prefix joined with the numeric id.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrelix.common.LockGuard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppPrefs {
    /**
     * Prefixes like this one are joined directly to an item id, so article 42 is stored under
     * CHECKED_ARTICLE_ID42 and each id gets its own key.
     */
    static String checkedArticleIdKeyPrefix = "CHECKED_ARTICLE_ID";
    static String lastCategoryPositionKey = "LAST_CATEGORY_POSITION";
    static String checkedPostIdKeyPrefix = "CHECKED_POST_ID";
    static String lastCommunityTimestampKey = "LAST_COMMUNITY_TIMESTAMP";
    static String lastValidFromTimestampKey = "LAST_VALIDFROM_TIMESTAMP";
    static String checkedCommentIdKeyPrefix = "CHECKED_COMMENT_ID";
    /**
     * One shared instance, created on the first getInstance call; fields not backed by preferences
     * live only here and start again from their initial values in a new process.
     */
    protected static AppPrefs instance;
    /**
     * Context behind every preference lookup in this class; initContext must set it before any
     * preference-backed method runs.
     */
    static Context appContext;
    /**
     * Session object held in memory only: setCurrentUser is the only place it is assigned, nothing
     * writes it to preferences, and it is null until that setter runs.
     */
    LockGuard currentUser;
    /**
     * Returned by getUserPhoto when no photo URL has been saved.
     */
    static String defaultUserPhotoUrl = "http://static.example/avatar.png";
    static String userIdKey = "USER_ID";
    static String userNameKey = "USER_NAME";
    static String userPhotoKey = "USER_PHOTO";
    static String logonMethodKey = "LOGON_METHOD";
    static String backColorKey = "BACK_COLOR";
    static String cardColorKey = "CARD_COLOR";
    static String primaryColorKey = "PRIMARY_COLOR";
    static String textColorKey = "TEXT_COLOR";
    static String accentColorKey = "ACCENT_COLOR";
    static String forumNotificationsEnabledKey = "FORUM_NOTIFICATIONS_ENABLED";
    static String forumPostCreatedKey = "FORUM_POST_CREATED";
    static String forumPostTimestampKey = "FORUM_POST_TIMESTAMP";
    static String votedPollIdKeyPrefix = "VOTED_POLL_ID";
    static String fileProviderAuthorityKey = "FILE_PROVIDER_AUTHORITY";
    static String blockedUserListKey = "BLOCKED_USER_LIST";
    /**
     * Tab numbers; defaultTab starts at firstTab, and no setter for it exists in this class.
     */
    public static int firstTab = 1;
    public static int secondTab = 2;
    /**
     * Each of the four placement setters stores its id under its own one of these keys.
     */
    static String newsPlacementKey = "NEWS_PLACEMENT_KEY";
    static String newsPlacementNoMediationKey = "NEWS_PLACEMENT_NO_MEDIATION_KEY";
    static String communityPlacementKey = "COMMUNITY_PLACEMENT_KEY";
    static String communityPlacementNoMediationKey = "COMMUNITY_PLACEMENT_NO_MEDIATION_KEY";

    static String premiumKey = "PREF_IS_PREMIUM_LILLY";

    /**
     * In-memory copies that the placement setters overwrite together with the stored value.
     */
    String newsPlacementId = "YOUR_NEWS_PLACEMENT_ID";
    String communityPlacementId = "YOUR_COMMUNITY_PLACEMENT_ID";

    /**
     * Default server roots. getNewsBaseUrl and getCommunityBaseUrl let a system property replace
     * theirs, while getNewsApiUrl returns newsApiUrl unchanged.
     */
    String newsBaseUrl = "https://feed.example";
    String newsApiUrl = "https://feed.example";

    String communityBaseUrl = "https://forum.example";
    /**
     * Page sizes live only in memory; the medium and small sizes have setters, and pageSize keeps
     * 15.
     */
    private int pageSize = 15;
    private int pageSizeMedium = 10;
    private int pageSizeSmall = 5;
    private int defaultTab = firstTab;


    /**
     * Call this before any preference-backed method, because each of them reads appContext.
     */
    public static void initContext(Context context) {
        appContext = context;
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }

        return instance;
    }

    /**
     * Each color getter returns 0 when no color was saved, so callers see 0 until the matching
     * setter has run.
     */
    public int getTextColor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(textColorKey, 0);
    }

    public boolean isPremium() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getBoolean(premiumKey, false);
    }

    public int getUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(userIdKey, 0);
    }

    /**
     * Returns true only when all three checks pass: a stored user id above 0, a forum post created
     * within the last 30 days, and forum notifications enabled, which default to true. For
     * example, user id 7 with no post ever marked created gives false, because
     * isForumPostWithinWindow returns false.
     */
    public boolean isUserLoggedIn() {
        boolean ret = false;
        if (getUserId() > 0 && isForumPostWithinWindow() && isForumNotificationsEnabled()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Falls back to a fixed placeholder name when none is stored.
     */
    public String getUserName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(userNameKey, "John Smith");
    }

    public String getUserPhoto() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(userPhotoKey, defaultUserPhotoUrl);
    }

    public LockGuard getCurrentUser() {
        return currentUser;
    }

    /**
     * Defaults to position 1, not 0, when nothing has been saved.
     */
    public int getLastCategoryPosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(lastCategoryPositionKey, 1);
    }

    /**
     * Looks up the flag under prefix plus id; an id that was never set reads as false.
     */
    public boolean isArticleChecked(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean ret = preferences.getBoolean(checkedArticleIdKeyPrefix + id, false);
        return ret;
    }

    public boolean isCommentChecked(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean ret = preferences.getBoolean(checkedCommentIdKeyPrefix + id, false);
        return ret;
    }

    public boolean isPostChecked(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean ret = preferences.getBoolean(checkedPostIdKeyPrefix + id, false);
        return ret;
    }

    public int getBackColor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(backColorKey, 0);
    }

    public int getCardColor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(cardColorKey, 0);
    }

    public int getPrimaryColor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(primaryColorKey, 0);
    }

    public int getAccentColor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(accentColorKey, 0);
    }

    /**
     * Returns null, not an empty string, until setFileProviderAuthority has stored a value.
     */
    public String getFileProviderAuthority() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(fileProviderAuthorityKey, null);
    }

    /**
     * Deleting the key makes isArticleChecked fall back to false, the same result as storing
     * false, but it also frees the entry.
     */
    public void removeCheckedArticle(int id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.remove(checkedArticleIdKeyPrefix + id);
        editor.apply();
    }

    public void removeCheckedPost(int id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.remove(checkedPostIdKeyPrefix + id);
        editor.apply();
    }

    public void setAccentColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(accentColorKey, color);
        editor.apply();
    }

    public void setPageSizeMedium(int size) {
        this.pageSizeMedium = size;
    }

    public void setPageSizeSmall(int size) {
        this.pageSizeSmall = size;
    }

    /**
     * Each article id gets its own key, so flags for different articles never overwrite one
     * another.
     */
    public void setCheckedArticle(int id, boolean checked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(checkedArticleIdKeyPrefix + id, checked);
        editor.apply();
    }

    public void setBackColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(backColorKey, color);
        editor.apply();
    }

    public void setCardColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(cardColorKey, color);
        editor.apply();
    }

    public void setPrimaryColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(primaryColorKey, color);
        editor.apply();
    }

    public void setLastCategoryPosition(int position) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(lastCategoryPositionKey, position);
        editor.apply();
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(userNameKey, userName);
        editor.apply();
    }

    public void setUserPhoto(String photoUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(userPhotoKey, photoUrl);
        editor.apply();
    }

    /**
     * The stored id decides the first check in isUserLoggedIn, so an id of 0 or less counts as
     * logged out.
     */
    public void setUserId(int id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(userIdKey, id);
        editor.apply();
    }

    public void setCheckedComment(int id, boolean checked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(checkedCommentIdKeyPrefix + id, checked);
        editor.apply();
    }

    public void setPostChecked(int id, boolean checked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(checkedPostIdKeyPrefix + id, checked);
        editor.apply();
    }

    public void setTextColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(textColorKey, color);
        editor.apply();
    }

    public void setPremium(boolean premium) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(premiumKey, premium);
        editor.apply();
    }

    public void setLogonMethod(int method) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(logonMethodKey, method);
        editor.apply();
    }

    /**
     * Stores the whole list as one JSON array string and replaces any earlier list, so users 3 and
     * 8 are saved as [3,8].
     */
    public void setBlockedUsers(List<Integer> blockedUsers) {
        String jsonValue = new Gson().toJson(blockedUsers);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(blockedUserListKey, jsonValue);
        editor.apply();
    }

    /**
     * Parses the stored JSON array back into integers. When nothing was stored, the empty default
     * string makes Gson return null, and that case becomes a new empty list, so this method never
     * returns null.
     */
    public List<Integer> getBlockedUsers() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String defValue = "";
        String blockedUsers = preferences.getString(blockedUserListKey, defValue);
        List<Integer> list = new Gson().fromJson(blockedUsers, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>(0);
        }

        return list;

    }

    public String getCommunityBaseUrl() {
        // The "forum.url" setting points the forum at another server (the loopback stand-in).
        return System.getProperty("forum.url", communityBaseUrl);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageSizeMedium() {
        return pageSizeMedium;
    }

    public int getPageSizeSmall() {
        return pageSizeSmall;
    }

    public void setCurrentUser(LockGuard userSession) {
        this.currentUser = userSession;
    }

    /**
     * Timestamps are kept as strings, and the default "0" is returned when none has been saved.
     */
    public String getLastCommunityTimestamp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(lastCommunityTimestampKey, "0");
    }

    public String getLastValidFromTimestamp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(lastValidFromTimestampKey, "0");
    }

    public int getLogonMethod() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(logonMethodKey, 0);
    }

    /**
     * Defaults to true, so notifications count as enabled until they are explicitly turned off.
     */
    public boolean isForumNotificationsEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getBoolean(forumNotificationsEnabledKey, true);
    }
    /**
     * Returns the stored option id for this poll, or 0 when no vote has been recorded.
     */
    public int getVotedPollOption(int poolId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getInt(votedPollIdKeyPrefix + poolId, 0);
    }

    public void setForumNotificationsEnabled(boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(forumNotificationsEnabledKey, enabled);
        editor.apply();
    }

    public void setLastCommunityTimestamp(String timestamp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(lastCommunityTimestampKey, timestamp);
        editor.apply();
    }

    public void setLastValidFromTimestamp(String timestamp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(lastValidFromTimestampKey, timestamp);
        editor.apply();
    }

    public void setFileProviderAuthority(String authority) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(fileProviderAuthorityKey, authority);
        editor.apply();
    }

    public void setVotedPollOption(int poolId, int optionId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(votedPollIdKeyPrefix + poolId, optionId);
        editor.apply();
    }


    public int getDefaultTab() {
        return defaultTab;
    }

    /**
     * Returns false when no post has been marked created. If one has and a timestamp above 0 is
     * stored, it returns whether now falls before that time plus 30 calendar days, so a post
     * marked at noon on day 1 counts until just before noon on day 31. If the flag is true but no
     * positive timestamp exists, it returns true.
     */
    public boolean isForumPostWithinWindow() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean postCreated = preferences.getBoolean(forumPostCreatedKey, false);

        // If post has been created, check if the 30 day window has expired
        if(postCreated) {
            long lastPostTime = preferences.getLong(forumPostTimestampKey, -1);

            // If timestamp has been saved
            if(lastPostTime > 0) {
                // Check if now is within pre-set time offset (30 days) since the post was created
                boolean isWithinWindow = false;
                Calendar currentCal = Calendar.getInstance();
                Calendar lastPostCal = Calendar.getInstance();
                lastPostCal.setTimeInMillis(lastPostTime);
                int postCheckDays = 30;
                // add carries over into the next month or year as needed. Because before() is
                // strict, the exact end instant already counts as outside the window.
                lastPostCal.add(Calendar.DAY_OF_YEAR, postCheckDays);
                isWithinWindow = currentCal.before(lastPostCal);
                return isWithinWindow;
            }
        }
        return postCreated;
    }

    /**
     * Writes the flag and the current time in one editor, so even passing false resets the stored
     * timestamp to now; isForumPostWithinWindow ignores that timestamp while the flag is false.
     */
    public void markForumPostCreated(boolean postCreated) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(forumPostCreatedKey, postCreated);
        long lastPostTime = Calendar.getInstance().getTimeInMillis();
        editor.putLong(forumPostTimestampKey, lastPostTime);
        editor.apply();
    }

    public String getNewsBaseUrl() {
        // The "feed.url" setting points the feed at another server (the loopback stand-in).
        return System.getProperty("feed.url", newsBaseUrl);
    }

    public String getNewsApiUrl() {
        return newsApiUrl;
    }

    /**
     * Updates the in-memory field and the stored value under newsPlacementKey together.
     */
    public void setNewsPlacementId(String placementId) {
        this.newsPlacementId = placementId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(newsPlacementKey, placementId);
        editor.apply();
    }

    /**
     * Stores under the no-mediation key but assigns the same newsPlacementId field as
     * setNewsPlacementId, so whichever of the two runs last decides that field.
     */
    public void setNewsPlacementNoMediationId(String placementId) {
        this.newsPlacementId = placementId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(newsPlacementNoMediationKey, placementId);
        editor.apply();
    }

    public void setCommunityPlacementId(String placementId) {
        this.communityPlacementId = placementId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(communityPlacementKey, placementId);
        editor.apply();
    }

    /**
     * Like the news pair, it shares communityPlacementId with setCommunityPlacementId and stores
     * its value under its own key.
     */
    public void setCommunityPlacementNoMediationId(String placementId) {
        this.communityPlacementId = placementId;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(communityPlacementNoMediationKey, placementId);
        editor.apply();
    }

}
