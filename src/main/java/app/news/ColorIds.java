/*
 * Maps the colour names used by the news and forum screens to colour resource ids; R resolves to
 * this package's R class, as nothing is imported.
 */
package app.news;

/** Colours of the news screens: like on and off, and the search icon. */
public final class ColorIds {
    public static final int liked = R.color.news_liked;
    public static final int not_liked = R.color.news_not_liked;
    /**
     * Several names alias one id: likeActive, likedColor and liked_tint all equal liked, and their
     * counterparts equal not_liked.
     */
    public static final int likeActive = liked;
    public static final int likeInactive = not_liked;
    public static final int likedColor = liked;
    public static final int likeColor = not_liked;
    public static final int searchIcon = R.color.news_search_icon;
    public static final int cardPressed = R.color.news_card_pressed;
    public static final int liked_tint = liked;
    public static final int like_tint = not_liked;
    public static final int report_tint = R.color.community_report;
    public static final int pollBackground = R.color.community_poll_background;
    public static final int pollText = R.color.community_poll_text;
}
