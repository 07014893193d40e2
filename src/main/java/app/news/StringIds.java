package app.news;

/** Strings of the news screens. */
public final class StringIds {
    public static final int tabNews = R.string.news_tab_news;
    public static final int tabFavorites = R.string.news_tab_favorites;
    public static final int like = R.string.news_like;
    public static final int likes = R.string.news_likes;
    public static final int comment = R.string.news_comment;
    public static final int comments = R.string.news_comments;
    public static final int feed_author = R.string.news_author;
    public static final int expand = R.string.news_expand;
    public static final int commentTooLong = R.string.news_comment_too_long;
    public static final int shareSubject = R.string.news_share_subject;
    public static final int shareTextSuffix = R.string.news_share_text_suffix;
    public static final int shareChooserTitle = R.string.news_share_chooser_title;
    public static final int twitterNotInstalled = R.string.news_twitter_not_installed;
    public static final int loginFailed = R.string.news_login_failed;
    public static final int imageFolder = R.string.community_image_folder;
    public static final int imageSaved = R.string.community_image_saved;
    public static final int imageSaveFailed = R.string.community_image_save_failed;
    public static final int shareText = R.string.community_share_text;
}
