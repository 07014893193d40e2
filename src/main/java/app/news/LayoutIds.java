/*
 * Maps names used by the news, forum and community screens to layout resource ids from this
 * package's R class, giving those screens one place to look up the layout they inflate.
 */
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
    /**
     * newsItemRow points at the search row layout, not a news item.
     */
    public static final int newsItemRow = R.layout.news_search_row;
    public static final int activitySearch = R.layout.news_search_activity;
    public static final int activityDetail = R.layout.news_detail_activity;
    public static final int detail_header = R.layout.news_detail_header;
    public static final int comment_item = R.layout.news_comment_item;
    public static final int comment_error_item = R.layout.news_comment_error_item;
    public static final int no_comment_item = R.layout.news_no_comment_item;
    /**
     * radioChoiceDialog is the comment options dialog; choiceDialog below is a separate community
     * layout.
     */
    public static final int radioChoiceDialog = R.layout.news_comment_options_dialog;
    public static final int shareActivity = R.layout.news_share_activity;
    public static final int loginActivity = R.layout.news_login_activity;
    public static final int activityImageView = R.layout.community_image_view_activity;
    public static final int fragmentImage = R.layout.community_image_fragment;
    public static final int choiceDialog = R.layout.community_choice_dialog;

    // Forum compose screens
    public static final int activityCreatePost = R.layout.forum_create_post;
    public static final int photoItem = R.layout.forum_photo_item;
    public static final int tagItem = R.layout.forum_tag_item;
    public static final int activityEditPhoto = R.layout.forum_edit_photo;
    public static final int item_post = R.layout.community_item_post;
    /**
     * item_poll_2 maps to the unsuffixed community_item_poll, while item_poll_3 and item_poll_4
     * have suffixed layouts.
     */
    public static final int item_poll_2 = R.layout.community_item_poll;
    public static final int item_poll_3 = R.layout.community_item_poll_3;
    public static final int item_poll_4 = R.layout.community_item_poll_4;
    public static final int item_loading = R.layout.community_item_loading;
    public static final int item_loading_error = R.layout.community_item_loading_error;
    public static final int item_load_more = R.layout.community_item_load_more;
    public static final int item_end = R.layout.community_item_end;
    /**
     * item_end_locked shares item_end's layout, so both show the same row unless one is repointed.
     */
    public static final int item_end_locked = R.layout.community_item_end;
    public static final int item_native_ad = R.layout.community_item_native_ad;
    /**
     * Despite its generic name, itemLayout is the community hint row layout.
     */
    public static final int itemLayout = R.layout.community_hint_row;
    public static final int activity_user_profile = R.layout.community_user_profile;
}
