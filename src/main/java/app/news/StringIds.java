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
}
