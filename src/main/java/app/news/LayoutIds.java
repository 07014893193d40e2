package app.news;

/** Layouts of the news screens. */
public final class LayoutIds {
    public static final int newsFragment = R.layout.news_fragment;
    public static final int sectionsFragment = R.layout.news_sections_fragment;
    public static final int news_item = R.layout.news_item;
    public static final int news_item_refresh = R.layout.news_item_refresh;
    public static final int news_item_sections = R.layout.news_item_sections;
    public static final int news_item_page = R.layout.news_item_page;
    public static final int loading_item = R.layout.news_loading_item;
    public static final int news_error_item = R.layout.news_error_item;
    public static final int empty_ad_item = R.layout.news_empty_ad_item;
    public static final int newsItemRow = R.layout.news_search_row;
    public static final int activitySearch = R.layout.news_search_activity;
    public static final int activityDetail = R.layout.news_detail_activity;
    public static final int detail_header = R.layout.news_detail_header;
    public static final int comment_item = R.layout.news_comment_item;
    public static final int comment_error_item = R.layout.news_comment_error_item;
    public static final int no_comment_item = R.layout.news_no_comment_item;
    public static final int radioChoiceDialog = R.layout.news_comment_options_dialog;
    public static final int shareActivity = R.layout.news_share_activity;
    public static final int loginActivity = R.layout.news_login_activity;
    public static final int activityImageView = R.layout.community_image_view_activity;
    public static final int fragmentImage = R.layout.community_image_fragment;
}
