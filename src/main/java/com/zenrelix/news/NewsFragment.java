/*
 * Shows one news stream as a list with paging, pull-to-refresh, a search bar and per-item like,
 * save, share and comment buttons. The stream settings come from the fragment arguments and are
 * kept in an ItemDataList held by a retained child fragment, so the list survives recreation. A
 * LoaderManager loader fills that list, and onLoadFinished binds it to NewsAdapter or shows the
 * empty or retry state. The numeric dataList.total field picks the retry style: 0 uses a
 * full-screen retry button, 1 is a pull-to-refresh and 2 is a next-page load. Typed search text is
 * debounced before ArticleLoader runs, and its results come back through onResult into a separate
 * search list.
 */
package com.zenrelix.news;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.CommunityUpdater;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.ShareActivity;

import java.util.ArrayList;

import app.feed.ActionRequest;
import com.zenrelix.common.FavoritesStore;
import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.KeyboardUtils;
import app.feed.TextSelectionHelper;

import app.news.AttrIds;
import app.news.ColorIds;
import app.news.DrawableIds;
import app.news.ItemDataAdapter;
import app.news.LayoutIds;
import app.news.NewsLoader;
import app.news.NewsRetainFragment;
import app.news.PagingState;
import app.news.ResourceIds;
import app.news.StyleIds;

/**
 * Receives scroll events for paging, loader callbacks for the main stream, ArticleLoader results
 * for live search and CommunityUpdater results for like actions, all on this one instance.
 */
public class NewsFragment extends Fragment implements AbsListView.OnScrollListener, LoaderManager.LoaderCallbacks<ItemDataList>, ArticleLoader.ResultListener, CommunityUpdater.ActionListener {
    public static int MODE_REFRESH = 1;
    public static int MODE_PAGE = 2;
    /**
     * Compared with dataList.color, which is filled from the "streamtype" argument; this value
     * selects the sections layout, which has no list view or search controls.
     */
    public static int STREAM_TYPE_SECTIONS = 3;
    public static int PAGE_TYPE = MODE_PAGE;
    public static String FRAGMENT_TAG = "NewsFragment";
    /**
     * Request code passed to startActivityForResult for the detail screen and matched again in
     * onActivityResult.
     */
    public static int REQUEST_DETAIL = 999;
    /**
     * Static, so every instance shares these; they are written once per created view after its
     * first layout pass by measureView.
     */
    static public int previewWidth;
    static public int previewHeight;
    /**
     * Created in onCreate and released in onDestroy; playTone reuses this one player for each like
     * tap.
     */
    MediaPlayer mediaPlayer;
    ItemDataList dataList;
    NewsAdapter newsAdapter;
    FavoritesStore favorites;
    /**
     * Set to false when the search bar opens and back to true on every scroll callback.
     */
    public boolean listIdle = true;
    SwipeRefreshLayout refreshLayout;
    boolean searchActive = false;
    FloatingActionButton searchFab;
    EditText searchInput;
    RelativeLayout searchLayout;
    ListView searchList;
    ImageButton backButton;
    ImageButton clearButton;
    RelativeLayout searchContainer;
    /**
     * Guards paging: onScroll starts a next-page load only while this is false, and onLoadFinished
     * clears it.
     */
    public boolean loading = false;
    View rootView = null;
    static public int initialMode;
    NewsLoader loader = null;
    /**
     * Item from the "itemdata" argument that opens in the detail screen as soon as the first load
     * succeeds; it is read only when no retained list exists yet.
     */
    private ItemData pendingDetailItem = null;
    ItemDataAdapter searchAdapter;
    /**
     * Debounce delay for typed search; each keystroke cancels the pending run and posts it again
     * after this many milliseconds.
     */
    long searchDelayMs = 1000;
    long lastSearchTime = 0;
    String searchText = "";
    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment; the
     * runnable then touches views on that same thread.
     */
    Handler searchHandler = new Handler();

    // Runs the search only when no newer input arrived during the delay
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Extra check on top of the cancel-and-repost in the TextWatcher. With a 1000 ms delay
            // and input at t=0, the run at about t=1000 passes because 1000 > 0 + 1000 - 500. A
            // run that fires less than 500 ms after the latest keystroke is skipped.
            if (System.currentTimeMillis() > (lastSearchTime + searchDelayMs - 500)) {
                try {
                    if (searchText != null) {
                        if (searchText.length() > 0) {
                            // In favorites mode the FavoritesStore goes along, so loadSearch asks
                            // for TYPE_SEARCH_FAVORITES instead of a plain search.
                            if (dataList.level == NewsLoader.MODE_FAVORITES) {
                                loadSearch(searchText, favorites);
                            } else {
                                loadSearch(searchText, null);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "search", e);
                    ErrorReporter.report(e);
                }
            }
        }
    };
    View loadingView;
    ListView listView;
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refresh();

        }
    };
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the input also fires the TextWatcher with empty text, which empties the
            // search results list.
            if (view.getId() == ResourceIds.searchClear || view.getId() == ResourceIds.searchBarClear) {
                searchInput.setText("");
            } else {
                // The overlay-mode back button only closes the bar. The always-visible bar's back
                // button finishes the whole host activity.
                if (view.getId() == ResourceIds.searchBack) {
                    toggleSearch();
                } else {
                    if (view.getId() == ResourceIds.searchBarBack) {
                        getActivity().finish();
                    }
                }
            }
        }
    };
    RelativeLayout emptyStateLayout;
    TextView emptyText;
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The FAB and the bar's go button start a full search in SearchActivity, but only when
            // the input is not empty. The input is cleared first so the bar reopens blank.
            if (view.getId() == ResourceIds.searchFab || view.getId() == ResourceIds.searchBarGo) {
                String searchText = searchInput.getText().toString();
                if (searchText.length() > 0) {
                    searchInput.setText("");
                    openSearch(searchText);
                }
            }

            // The FAB and the dimmed overlay also open or close the inline search bar. The FAB can
            // therefore both launch a search and toggle the bar in one click.
            if (view.getId() == ResourceIds.searchFab || view.getId() == ResourceIds.searchOverlay) {
                toggleSearch();
            }
        }
    };
    View.OnClickListener itemActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.like_button) {
                // Each like button carries its ItemData and view holder as view tags, set where
                // the row is built.
                try {
                    playTone();
                    ItemData item = (ItemData) view.getTag(ResourceIds.item_tag);
                    ItemViewHolder holder = (ItemViewHolder) view.getTag(ResourceIds.holder_tag);
                    // The liked flag and the stored checked-article state change now, but the
                    // visible count changes only when the animation ends in LikeAnimationListener.
                    // Unliking is skipped when the count is already 0.
                    if (!item.liked) {
                        item.liked = true;
                        AppPrefs.getInstance().setCheckedArticle(item.id, true);
                        playLikeAnimation((ImageButton) view, item);
                        postAction(item, ActionRequest.LIKE);
                    } else {
                        if (item.liked && item.likes > 0) {
                            item.liked = false;
                            AppPrefs.getInstance().removeCheckedArticle(item.id);
                            playLikeAnimation((ImageButton) view, item);
                            postAction(item, ActionRequest.REMOVE_LIKE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The comment button opens the same detail screen with commentclicked set to true.
            if (view.getId() == ResourceIds.comment_button) {
                ItemData item = (ItemData) view.getTag(ResourceIds.item_tag);
                openDetail(item, true);
            }
            if (view.getId() == ResourceIds.share_button) {

                ItemData item = (ItemData) view.getTag(ResourceIds.item_tag);
                shareItem(item, true);
            }

            if (view.getId() == ResourceIds.save_button) {
                ItemData item = (ItemData) view.getTag(ResourceIds.item_tag);
                ItemViewHolder holder = (ItemViewHolder) view.getTag(ResourceIds.holder_tag);
                // Saving toggles membership in the per-application FavoritesStore and swaps the
                // icon at once; no server request is sent here.
                if (!favorites.isFavorite(item.id)) {
                    favorites.addFavorite(item.id);
                    holder.saveButton.setImageResource(DrawableIds.favoriteOn);
                } else {
                    favorites.removeFavorite(item.id);
                    holder.saveButton.setImageResource(DrawableIds.favoriteOff);
                }
            }
        }
    };
    static public String TAG = "MainNewsFragment";

    public NewsFragment() {
    }

    /**
     * LoaderManager.initLoader reuses an existing loader with the same id, here the stream id, and
     * redelivers its last result instead of starting a new load. Its boolean result is always
     * false.
     */
    private boolean initLoader() {
        loading = true;
        getLoaderManager().initLoader(dataList.itemId, null, this);

        return false;
    }

    /**
     * Opens the inline search bar and the overlay behind it, then focuses the input and raises the
     * keyboard.
     */
    private void showSearchBar() {
        listIdle = false;
        searchInput.setText("");
        searchLayout.setVisibility(View.VISIBLE);
        if (emptyStateLayout != null) {
            emptyStateLayout.setVisibility(View.VISIBLE);
        }
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), searchInput);
        searchActive = false;
    }

    /**
     * Emptying the input last also fires the TextWatcher's empty branch, which clears any shown
     * search results.
     */
    private void hideSearchBar() {
        searchLayout.setVisibility(View.GONE);
        if (emptyStateLayout != null) {
            emptyStateLayout.setVisibility(View.GONE);
        }
        KeyboardUtils.hideKeyboard(getActivity(), searchInput);
        searchInput.setText("");
    }

    private void setProgressVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Packs the stream settings and the article's fields into extras for DetailActivity. The
     * stream's url, thumbnailUrl and count values travel under the "apikey", "apisecret" and
     * "applicationid" keys. onActivityResult reads the same keys back when resultCode is 1.
     */
    private void openDetail(ItemData item, boolean commentClick) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("apikey", dataList.url);
        intent.putExtra("apisecret", dataList.thumbnailUrl);
        intent.putExtra("applicationid", dataList.count);
        intent.putExtra("streamid", dataList.itemId);
        intent.putExtra("articleid", item.id);
        intent.putExtra("title", item.title);
        intent.putExtra("subtitle", item.subtitle);
        intent.putExtra("body", item.body);
        intent.putExtra("category", item.category);
        intent.putExtra("categoryname", item.categoryName);
        intent.putExtra("likes", item.likes);
        intent.putExtra("comments", item.commentCount);
        intent.putExtra("likeclicked", item.liked);
        intent.putExtra("localizeddate", item.relativeDate);
        intent.putExtra("commentclicked", commentClick);
        intent.putExtra("favorite", favorites.isFavorite(Integer.valueOf(item.id)));
        ArrayList<ItemMediaData> itemMediaDataList = item.media;
        // Only the first media entry is passed on, and only when the item has at least one media
        // entry.
        if (itemMediaDataList != null) {
            if (itemMediaDataList.size() > 0) {
                intent.putExtra("thumbpath", item.media.get(0).thumbPath);
                intent.putExtra("fullpath", item.media.get(0).fullPath);
            }
        }

        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * Hands the query and the stream settings to SearchActivity as an ACTION_SEARCH intent.
     * Nothing comes back from it.
     */
    private void openSearch(String text) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("query", text);
        intent.putExtra("apikey", dataList.url);
        intent.putExtra("apisecret", dataList.thumbnailUrl);
        intent.putExtra("appid", dataList.count);
        intent.putExtra("streamid", dataList.itemId);
        intent.putExtra("streamtype", dataList.color);
        intent.putExtra("contenttype", dataList.level);
        intent.setAction(Intent.ACTION_SEARCH);
        startActivity(intent);
    }

    private void shareItem(ItemData item, boolean commentClick) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("articleid", item.id);
        intent.putExtra("shareurl", ActionRequest.SHARE_URL);
        startActivity(intent);
    }

    /**
     * The argument keys written here are the ones onCreateView reads. colorTheme is stored as
     * "streamtype" and later decides which layout is inflated.
     */
    public static NewsFragment newInstance(int contentType, int streamId, int appId, int colorTheme, String apiKey, String apiSecret, String query) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("streamid", streamId);
        args.putInt("contenttype", contentType);
        args.putInt("applicationid", appId);
        args.putInt("streamtype", colorTheme);
        args.putString("apikey", apiKey);
        args.putString("apisecret", apiSecret);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, plus a Parcelable item that is opened in the detail screen once the
     * first load has finished.
     */
    public static NewsFragment newInstanceWithItem(int contentType, int streamId, int appId, int colorTheme, String apiKey, String apiSecret, String query, ItemData itemData) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt("streamid", streamId);
        args.putInt("contenttype", contentType);
        args.putInt("applicationid", appId);
        args.putInt("streamtype", colorTheme);
        args.putString("apikey", apiKey);
        args.putString("apisecret", apiSecret);
        args.putString("query", query);
        args.putParcelable("itemdata", itemData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * dataList.isSynced serves as the open flag for the inline search bar, and it lives in the
     * retained list so onActivityCreated can reopen the bar after recreation. Returns true only
     * when the call closed the bar. In other content modes it does nothing and returns false.
     */
    private boolean toggleSearch() {
        if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
            if (dataList.isSynced) {
                dataList.isSynced = false;
                hideSearchBar();

                return true;
            } else {
                dataList.isSynced = true;
                showSearchBar();
            }
        }

        return false;
    }

    /**
     * Runs once on the first pre-draw pass, when the view already has its laid-out size. The
     * listener removes itself first, so later redraws do not overwrite the shared preview size.
     */
    private void measureView(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = view.getViewTreeObserver();
                obs.removeOnPreDrawListener(this);

                view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                previewWidth = view.getWidth();
                previewHeight = view.getHeight();

                return true;
            }
        });
    }


    /**
     * Copies the like state, like count and comment count from the detail result onto each list
     * item whose id matches "articleid", and syncs the favorite flag into FavoritesStore. Any
     * failure while reading the extras is logged and leaves the rest unchanged.
     */
    private void applyDetailResult(Intent data) {
        try {
            int count = dataList.items.size();

            Bundle extras = data.getExtras();

            int articleId = extras.getInt("articleid", 0);
            for (int i = 0; i < count; i++) {
                ItemData item = dataList.items.get(i);
                if (item.id == articleId) {
                    item.liked = extras.getBoolean("likeclicked", false);
                    item.likes = extras.getInt("likes", 0);
                    item.commentCount = extras.getInt("comments", 0);
                    if (extras.getBoolean("favorite", false)) {
                        favorites.addFavorite(articleId);
                    } else {
                        favorites.removeFavorite(articleId);
                    }

                    // A comment posted in the detail screen is added at index 0 of the item's
                    // comment list. The user name and photo come from AppPrefs and the timestamp
                    // from the current time.
                    String commentText = extras.getString("commenttext");
                    if (commentText.length() > 0) {
                        CommentItemData commentItemData = new CommentItemData();
                        commentItemData.date = extras.getString("date");
                        commentItemData.userName = AppPrefs.getInstance().getUserName();
                        commentItemData.userPictureUrl = AppPrefs.getInstance().getUserPhoto();
                        commentItemData.text = commentText;
                        commentItemData.timestamp = "" + System.currentTimeMillis();
                        if (item.comments == null) {
                            item.comments = new ArrayList<>();
                        }

                        item.comments.add(0, commentItemData);
                    }

                }
            }

        } catch (Exception e) {
            Log.e(TAG, "updateData", e);
        }
    }


    /**
     * Plays a short sound from a raw resource on each like tap. The player is stopped if it is
     * busy and then reset, so rapid taps restart the sound instead of failing in a wrong state.
     */
    public void playTone() {
        int mfile;


        mfile = StyleIds.themeStyle;


        AssetFileDescriptor afd = null;
        try {
            afd = getResources().openRawResourceFd(mfile);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            mediaPlayer.setVolume(0.1f, 0.1f);
            // The descriptor's offset and length select the resource inside the packaged file. It
            // is closed right after setDataSource, which has already taken what it needs.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("", "Media Player Error", e);
        }
    }

    /**
     * Builds an ActionRequest from the stream settings and the item id. Article and search types
     * go to ArticleLoader and every other type goes to CommunityUpdater, whose callback
     * onActionResult is empty.
     */
    private void postAction(ItemData item, int type) {
        ActionRequest request = new ActionRequest();
        request.apiKey = dataList.url;
        request.apiSecret = dataList.thumbnailUrl;
        request.appId = dataList.count;
        request.streamId = dataList.itemId;
        request.itemId = item.id;
        request.action = type;

        if (type == ActionRequest.TYPE_ARTICLES || type == ActionRequest.TYPE_SEARCH || type == ActionRequest.TYPE_SEARCH_FAVORITES) {
            new ArticleLoader(this, getActivity(), null).startRequest(request);
        } else {
            new CommunityUpdater(this, getActivity(), null).runAction(request);
        }
    }

    @Override
    public void onActionResult(int type, boolean result, int totalCount, String errorMessage, ArrayList<ItemData> data) {

    }

    @Override
    public Loader<ItemDataList> onCreateLoader(int id, Bundle args) {
        if (getActivity() != null) {
            loader = new NewsLoader(getActivity(), dataList, this, dataList.level, favorites, dataList.tag);
            return loader;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every start launches or reconnects the loader. After recreation a retained non-empty
        // list is rebound and an open search bar is shown again.
        if (savedInstanceState == null) {
            initLoader();
        } else {
            initLoader();
            if (dataList.items != null && dataList.items.size() > 0) {
                bindList(dataList);
            }
            if (dataList.isSynced) {
                showSearchBar();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // When a pending item was opened, the list is bound here for the first time, whatever
            // the result code, because onLoadFinished skipped binding. The pending item is then
            // cleared so later detail returns take the other branch.
            if (requestCode == REQUEST_DETAIL) {
                if (pendingDetailItem != null) {
                    if (resultCode == 1) {
                        applyDetailResult(data);
                    }

                    bindList(dataList);
                    pendingDetailItem = null;
                } else {
                    // Changes are applied to the data; the adapter is refreshed only when it
                    // exists, which means the list was bound earlier.
                    if (resultCode == 1) {
                        applyDetailResult(data);

                        if (newsAdapter != null) {
                            newsAdapter.setData(dataList);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult", e);
        }
    }

    /**
     * The player and the search adapter are created before the view, because onCreateView attaches
     * searchAdapter and like taps use the player.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        searchAdapter = new ItemDataAdapter(getActivity(), 0);

    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;


        // The retained child fragment keeps the list across configuration changes. The arguments
        // are read only when it has no list yet, so later arguments do not replace retained state.
        NewsRetainFragment retainFragment = NewsRetainFragment.getOrCreate(getChildFragmentManager());
        dataList = retainFragment.itemDataList;
        if (dataList == null) {
            dataList = new ItemDataList();
            dataList.index = AppPrefs.getInstance().getPageSize();
            dataList.itemId = getArguments().getInt("streamid");
            dataList.count = getArguments().getInt("applicationid");
            dataList.color = getArguments().getInt("streamtype");
            dataList.url = getArguments().getString("apikey");
            dataList.thumbnailUrl = getArguments().getString("apisecret");
            dataList.level = getArguments().getInt("contenttype");
            dataList.tag = getArguments().getString("query");
            retainFragment.itemDataList = dataList;
            pendingDetailItem = getArguments().getParcelable("itemdata");
        }

        // Favorites are scoped by dataList.count, which holds the "applicationid" argument.
        favorites = new FavoritesStore(dataList.count, getActivity());

        // The sections layout gets no list or search wiring, so listView, searchInput and
        // refreshLayout stay null for that stream type.
        if (dataList.color == STREAM_TYPE_SECTIONS) {
            v = inflater.inflate(LayoutIds.sectionsFragment, container, false);
        } else {
            v = inflater.inflate(LayoutIds.newsFragment, container, false);
            listView = v.findViewById(ResourceIds.newsList);
            loadingView = v.findViewById(ResourceIds.loadingLayout);
            setProgressVisible(true);
            emptyText = v.findViewById(ResourceIds.emptyText);
            emptyText.setVisibility(View.GONE);
            searchFab = v.findViewById(ResourceIds.searchFab);
            searchContainer = v.findViewById(ResourceIds.searchBarLayout);
            // Main and favorites modes hide the top bar and search through the FAB, overlay and
            // inline panel. Every other mode shows an always-visible bar prefilled with the query
            // and finds different view ids for the same fields.
            if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
                searchFab.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);
                searchFab.setOnClickListener(searchClickListener);
                emptyStateLayout = v.findViewById(ResourceIds.searchOverlay);
                emptyStateLayout.setOnClickListener(searchClickListener);
                searchLayout = v.findViewById(ResourceIds.searchLayout);
                searchList = v.findViewById(ResourceIds.searchResults);
                backButton = v.findViewById(ResourceIds.searchBack);
                clearButton = v.findViewById(ResourceIds.searchClear);
                searchInput = v.findViewById(ResourceIds.searchInput);
            } else {
                searchFab.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
                searchInput = v.findViewById(ResourceIds.searchBarInput);
                searchInput.setText(dataList.tag);
                searchInput.setCustomSelectionActionModeCallback(TextSelectionHelper.create());

                searchLayout = v.findViewById(ResourceIds.searchBarLayout);
                searchList = v.findViewById(ResourceIds.searchBarResults);
                backButton = v.findViewById(ResourceIds.searchBarBack);
                clearButton = v.findViewById(ResourceIds.searchBarClear);
                ImageButton searchActionButton = v.findViewById(ResourceIds.searchBarGo);
                searchActionButton.setColorFilter(getResources().getColor(ColorIds.searchIcon));
                searchActionButton.setOnClickListener(searchClickListener);
                // Makes the bar's input focusable on first touch. Returning false lets the touch
                // go on to normal text handling.
                searchInput.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        return false;
                    }
                });
            }
            searchList.setAdapter(searchAdapter);
            searchList.setOnItemClickListener(new ArticleItemClickListener());
            backButton.setOnClickListener(navClickListener);
            clearButton.setOnClickListener(navClickListener);
            setupSearchInput(searchInput);

            refreshLayout = v.findViewById(ResourceIds.swipeRefresh);
            // Pull-to-refresh resets the paging fields and clears the items, then restarts the
            // loader with total set to 1, so a failure shows an inline error instead of the
            // full-screen retry. In other modes the spinner is simply stopped.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
                        dataList.sortOrder = 0;
                        dataList.path = "";
                        dataList.total = 1;
                        dataList.timestamp = 0;

                        dataList.items.clear();
                        loading = true;
                        getLoaderManager().restartLoader(dataList.itemId, null, NewsFragment.this);
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                }
            });
            listView.setOnItemClickListener(new NewsItemClickListener());
            listView.setOnScrollListener(this);
        }

        rootView = v;
        measureView(rootView);

        // When dataList.isFavourite is set, the full-screen retry state is shown at once, before
        // any load result arrives.
        if (dataList.isFavourite) {
            dataList.total = 0;
            showRetry();
        }

        return v;
    }

    /**
     * A FavoritesStore argument switches the request to a favorites search, and the same store
     * goes to ArticleLoader. The stream id is sent as forumId here, unlike postAction, which sends
     * streamId.
     */
    private void loadSearch(String query, FavoritesStore config) {

        ActionRequest request = new ActionRequest();
        request.apiKey = dataList.url;
        request.apiSecret = dataList.thumbnailUrl;
        request.appId = dataList.count;
        request.forumId = dataList.itemId;
        if (config == null) {
            request.action = ActionRequest.TYPE_SEARCH;
        } else {
            request.action = ActionRequest.TYPE_SEARCH_FAVORITES;
        }
        request.query = query;

        new ArticleLoader(this, getActivity(), config).startRequest(request);
    }

    @Override
    public void onLoadFinished(Loader<ItemDataList> newsDataListLoader, ItemDataList newsDataList) {
        Log.d(TAG, "onLoadFinished NewsDatalist:" + newsDataList);
        try {
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
            loading = false;
            if (newsAdapter != null) {
                newsAdapter.removeLoadingDummy();
            }

            if (newsAdapter != null) {
                newsAdapter.removeLoadingError();
            }
            if (newsDataList == null) {
                showRetry();
            } else {
                if (dataList.isFavourite) {
                    showRetry();
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (newsDataList.items == null || newsDataList.items.size() == 0) {
                        showEmpty();
                    } else {
                        ItemData itemData = newsDataList.items.get(0);
                        try {
                            // Both timestamps are stored as strings. The first item's validFrom
                            // replaces the saved value only when it is larger, so 1700 over 1600
                            // is saved, but 1500 is not. A value that fails to parse is ignored
                            // and leaves the saved value as it was.
                            long currentValid = Long.parseLong(AppPrefs.getInstance().getLastValidFromTimestamp());
                            long newValid = Long.parseLong(itemData.validFrom);
                            if (newValid > currentValid) {
                                AppPrefs.getInstance().setLastValidFromTimestamp("" + newValid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The loader result becomes the fragment's list and is stored in the
                        // retained fragment again, so a later recreation sees the newest data.
                        dataList = newsDataList;
                        NewsRetainFragment retainFragment = NewsRetainFragment.getOrCreate(getChildFragmentManager());
                        retainFragment.itemDataList = dataList;
                        if (pendingDetailItem != null) {
                            openDetail(pendingDetailItem, false);
                            // Pending item consumed, bindList will be called in onActivityResult
                        } else {
                            bindList(newsDataList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onLoadFinished", e);
        }
    }

    /**
     * Branches on dataList.total. At 0 it shows the progress bar, hides the retry button and
     * reloads from scratch. At 1 it clears the items and shows a loading row before reloading. At
     * 2 it keeps the items and adds a footer to retry the next page.
     */
    public void refresh() {
        try {
            if (dataList.total == 0) {
                ProgressBar progressBar = rootView.findViewById(ResourceIds.progress);
                if (progressBar != null) {
                    setProgressVisible(true);
                    progressBar.setVisibility(View.VISIBLE);
                }


                ImageButton buttonRetry = rootView.findViewById(ResourceIds.retryButton);
                if (buttonRetry != null) {
                    buttonRetry.setVisibility(View.GONE);
                }
                dataList.sortOrder = 0;
                dataList.total = 0;
                dataList.timestamp = 0;
                dataList.items.clear();
                loading = true;
                getLoaderManager().restartLoader(dataList.itemId, null, NewsFragment.this);
            } else {
                if (dataList.total == 1) {
                    dataList.sortOrder = 0;
                    dataList.total = 1;
                    dataList.timestamp = 0;
                    dataList.items.clear();

                    newsAdapter.removeLoadingError();
                    newsAdapter.addLoadingDummy(true);
                    loading = true;
                    getLoaderManager().restartLoader(dataList.itemId, null, NewsFragment.this);
                } else {
                    if (dataList.total == 2) {
                        newsAdapter.removeLoadingError();
                        newsAdapter.addLoadingDummy(false);
                        dataList.total = 2;
                        loading = true;
                        getLoaderManager().restartLoader(dataList.itemId, null, NewsFragment.this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the failure in the form that matches the current load. total 0 swaps the spinner for a
     * retry button wired to refresh. total 1 stops the pull spinner and adds an inline error row.
     * total 2 adds a footer-style error row.
     */
    public void showRetry() {
        if (dataList.total == 0) {
            ProgressBar progressBar = rootView.findViewById(ResourceIds.progress);
            if (progressBar != null) {
                setProgressVisible(false);
                progressBar.setVisibility(View.GONE);
            }

            ImageButton buttonRetry = rootView.findViewById(ResourceIds.retryButton);
            if (buttonRetry != null) {
                buttonRetry.setVisibility(View.VISIBLE);
                buttonRetry.setOnClickListener(refreshClickListener);
            }
        } else {
            if (dataList.total == 1) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                if (newsAdapter != null) {
                    newsAdapter.addLoadingError(true);
                }
            } else {
                if (dataList.total == 2) {
                    if (newsAdapter != null) {
                        newsAdapter.addLoadingError(false);
                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar, then builds the adapter on first use or updates it and notifies it
     * later. The adapter is not attached in the sections layout, where no list view exists.
     */
    public void bindList(ItemDataList list) {
        ProgressBar progressBar = rootView.findViewById(ResourceIds.progress);
        if (progressBar != null) {
            setProgressVisible(false);
            progressBar.setVisibility(View.GONE);
        }

        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getActivity(), this, dataList.color, dataList.level);
            newsAdapter.setData(list);
            if (this.dataList.color != STREAM_TYPE_SECTIONS) {
                listView.setAdapter(newsAdapter);
            }

        } else {
            newsAdapter.setData(list);
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<ItemDataList> datalistLoader) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;

        // Any scroll marks the list as idle again, undoing the false set when the search bar
        // opened.
        listIdle = true;

        if (totalItemCount > 0) {
            if (dataList == null) {
                return;
            }
            if (dataList.isHidden) {
                return;
            }
            if (dataList.isFavourite) {
                return;
            }

            if (lastItem == totalItemCount) {
                // onScroll fires many times while the end is visible. Setting loading to true
                // before posting keeps only one page load running until onLoadFinished clears it.
                if (!loading) {
                    View fragmentView = getView();
                    if (fragmentView != null) {
                        loading = true;
                        // Posting defers the adapter change and loader restart out of the scroll
                        // callback. total is set to 2 so a failure shows the footer error from
                        // showRetry.
                        fragmentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                newsAdapter.addLoadingDummy(false);
                                dataList.total = 2;
                                getLoaderManager().restartLoader(dataList.itemId, null, NewsFragment.this);
                            }
                        }, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Puts the cursor at the end of the input and focuses it while the bar is open. The keyboard
     * is raised only in portrait, and it is hidden when the bar is closed.
     */
    public void focusSearch() {
        if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
            if (dataList.isSynced) {
                searchInput.setSelection(searchInput.getText().length());
                searchInput.requestFocus();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    KeyboardUtils.showKeyboard(getActivity(), searchInput);
                }
            } else {
                KeyboardUtils.hideKeyboard(getActivity(), searchInput);
            }
        }
    }

    /**
     * Closes the inline search bar and returns true only if it was open in main or favorites mode.
     * Otherwise it changes nothing and returns false.
     */
    public boolean closeSearchIfOpen() {
        if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
            if (dataList.isSynced) {
                dataList.isSynced = false;
                hideSearchBar();
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public void onResult(int type, boolean result, PagingState paging, ArrayList<ItemData> data) {
        if (type == ActionRequest.TYPE_SEARCH || type == ActionRequest.TYPE_SEARCH_FAVORITES) {
            try {
                if (data != null && data.size() > 0) {
                    searchAdapter.replaceItems(data);
                } else {
                    searchAdapter.clear();
                }
                searchAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clicking a search result opens its detail screen and toggles the bar, which is open while
     * results show, so the bar closes.
     */
    private class ArticleItemClickListener implements AdapterView.OnItemClickListener {
        public ArticleItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            ItemData item = (ItemData) parent.getItemAtPosition(position);
            if (item != null) {
                openDetail(item, false);
                toggleSearch();
            }
        }
    }

    private class NewsItemClickListener implements AdapterView.OnItemClickListener {
        public NewsItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            ItemData item = (ItemData) parent.getItemAtPosition(position);
            if (item != null) {
                openDetail(item, false);
            }
        }
    }

    /**
     * A new listener is made for each like tap and holds that tap's button. The button's tags
     * supply the item and holder when the animation ends.
     */
    public class LikeAnimationListener implements Animation.AnimationListener {
        ImageButton button;

        public void setButton(ImageButton newButton) {
            button = newButton;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                ItemData item = (ItemData) button.getTag(ResourceIds.item_tag);
                ItemViewHolder holder = (ItemViewHolder) button.getTag(ResourceIds.holder_tag);
                // liked was already flipped by the click handler, so the end state reads the new
                // value. Example: likes 4 becomes liked, shows the filled icon and a count of 5;
                // unliking from 5 shows 4. The count never goes below 0.
                if (item.liked) {
                    button.setImageResource(DrawableIds.likeOn);
                    button.setColorFilter(getResources().getColor(ColorIds.likeActive), PorterDuff.Mode.SRC_IN);
                    holder.likeCount.setText("" + (++item.likes));
                } else {
                    button.setImageResource(DrawableIds.likeOff);
                    button.setColorFilter(getResources().getColor(ColorIds.likeInactive), PorterDuff.Mode.SRC_IN);
                    if (item.likes > 0) {
                        holder.likeCount.setText("" + (--item.likes));
                    }
                }

                playBounce(holder.likeCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private void playLikeAnimation(ImageButton button, ItemData item) {
        try {
            // Load animation
            Animation scaleUp = AnimationUtils.loadAnimation(getActivity(), AttrIds.themeAttr);
            // Set repeat mode to REVERSE so it returns to normal size
            scaleUp.setRepeatMode(Animation.REVERSE);
            // Set repeat count to 1 meaning it will repeat 1 more time (2 in total)
            scaleUp.setRepeatCount(1);

            // The listener is attached before the button is set, which is safe because the
            // animation only starts afterwards.
            LikeAnimationListener listener = new LikeAnimationListener();
            scaleUp.setAnimationListener(listener);
            listener.setButton(button);
            button.startAnimation(scaleUp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playBounce(TextView likeCountText) {
        try {
            // Load animation
            Animation scaleUp = AnimationUtils.loadAnimation(getActivity(), AttrIds.themeAttr);
            // Set repeat mode to REVERSE so it returns to normal size
            scaleUp.setRepeatMode(Animation.REVERSE);
            // Set repeat count to 1 meaning it will repeat 1 more time (2 in total)
            scaleUp.setRepeatCount(1);
            likeCountText.startAnimation(scaleUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty text and clears the adapter so no stale rows remain after a refresh that
     * returned nothing.
     */
    private void showEmpty() {
        ProgressBar progressBar = rootView.findViewById(ResourceIds.progress);
        if (progressBar != null) {
            setProgressVisible(false);
            progressBar.setVisibility(View.GONE);
        }

        emptyText.setVisibility(View.VISIBLE);
        if (newsAdapter != null) {
            newsAdapter.clear();
            newsAdapter.notifyDataSetChanged();
        }
    }

    private void setupSearchInput(EditText searchInput) {
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter opens the full search in SearchActivity with the current text, even when
                // that text is empty. In main and favorites mode the input is cleared first, and
                // the bar is toggled while searchActive is false.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchText = searchInput.getText().toString();
                    if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
                        searchInput.setText("");
                    }
                    openSearch(searchText);


                    if (!searchActive) {
                        toggleSearch();
                    }
                    return true;
                }
                return false;
            }
        });

        // The TextWatcher implements the debounce. onTextChanged cancels any pending run, then
        // afterTextChanged records the time and text and posts a new run. Empty text cancels the
        // search and clears the result list at once.
        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                String key = s.toString();
                if (key.length() > 0) {

                    lastSearchTime = System.currentTimeMillis();
                    searchText = key;
                    searchHandler.postDelayed(searchRunnable, searchDelayMs);

                } else {
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                }


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (searchHandler != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
            }
        });
    }
}
