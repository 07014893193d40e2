/*
 * Maps names used by the news and forum screens to drawable resource ids from this package's R
 * class.
 */
package app.news;

/** Icons of the news screens. */
public final class DrawableIds {
    public static final int ic_liked = R.drawable.news_liked;
    public static final int ic_like = R.drawable.news_like;
    public static final int ic_saved = R.drawable.news_saved;
    public static final int ic_save = R.drawable.news_save;
    /**
     * likeOn and liked alias ic_liked, likeOff and like alias ic_like, so changing the base
     * constant changes all of them.
     */
    public static final int likeOn = ic_liked;
    public static final int likeOff = ic_like;
    public static final int liked = ic_liked;
    public static final int like = ic_like;
    public static final int favoriteOn = ic_saved;
    public static final int favoriteOff = ic_save;
    public static final int send = R.drawable.news_send;
    public static final int sendError = R.drawable.news_send_error;
    public static final int checkDrawable = R.drawable.community_search_history;
    public static final int ic_close = R.drawable.ic_close_18;
}
