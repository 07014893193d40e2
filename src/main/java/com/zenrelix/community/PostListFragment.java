/*
 * Shows a paged list of community posts in a RecyclerView, driven by one loader with id 1 that
 * reads a PostSummary describing the request and returns one holding the loaded items. The request
 * object is shared state: its state field tells each display method whether the current load is a
 * first load, a swipe refresh or a next page, and each successful result replaces it. Loading
 * starts once the adapter exists in onActivityCreated; swipe, scroll, retry and a return from the
 * detail screen each reset request fields and restart the same loader. Tapping a row opens
 * SingleThreadActivity, whose result either patches one row or triggers a refresh.
 */
package com.zenrelix.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDetails;

import app.news.R;

public class PostListFragment extends Fragment
        implements
        LoaderManager.LoaderCallbacks {

    View rootView;
    RecyclerView recyclerView;
    TextView emptyText;
    SwipeRefreshLayout swipeLayout;
    PostAdapter adapter;
    PostsLoader postLoader;

    // request.state: 0 = first load, 1 = swipe refresh, 2 = next page at the bottom
    PostSummary request;
    /**
     * True while a loader run is in flight; the scroll listener checks it so repeated scrolling at
     * the bottom does not start overlapping page loads.
     */
    boolean loading = false;
    /**
     * Lets the first list display attach the adapter while later ones only notify it.
     */
    boolean adapterAttached = false;

    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view no longer bound to an adapter position yields a negative value, which the
            // check below skips.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position >= 0) {
                ListRow item = (ListRow) adapter.rows.get(position);
                showDetail(item);
            }
        }
    };

    /**
     * Stores the application id and API credentials as arguments so they survive fragment
     * recreation; onCreate copies them into the request.
     */
    public static PostListFragment newInstance(int applicationId, String apikey, String apisecret) {
        PostListFragment jobsFragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putInt("applicationid", applicationId);
        args.putString("apikey", apikey);
        args.putString("apisecret", apisecret);
        jobsFragment.setArguments(args);
        return jobsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate; the request's fields carry the setup values: total holds
        // the page size, count the application id, title the API key and body the API secret, and
        // showDetail reads them back from the same fields.
        request = new PostSummary();
        request.total = AppConfig.getInstance().getPageSize();
        request.count = getArguments().getInt("applicationid");
        request.title = getArguments().getString("apikey");
        request.body = getArguments().getString("apisecret");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter must exist before loading starts, because showResult and showList call into
        // it when the loader delivers.
        adapter = new PostAdapter(getActivity(), PostListFragment.this);
        startLoading();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.community_post_list, container, false);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Requests the next page only when the list is non-empty, hasMore is false, isLoaded is
        // false, the last item is visible and no load is running; a bottom loading row is added
        // and state set to 2 before restarting the loader.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int evisibleItemCount = layoutManager.getChildCount();
                int etotalItemCount = layoutManager.getItemCount();
                int epastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // For example, 5 attached children with the first visible at position 15 give 20,
                // which equals a total of 20 items, so the bottom has been reached.
                int totalScrolledSoFar = evisibleItemCount + epastVisiblesItems;

                if (etotalItemCount > 0 && request != null) {
                    if (!request.hasMore) {
                        if(request.isLoaded == false) {
                            if (totalScrolledSoFar == etotalItemCount) {
                                if (!loading) {
                                    adapter.addLoading(false);
                                    request.state = 2;
                                    loading = true;
                                    getLoaderManager().restartLoader(1, null, PostListFragment.this);
                                }
                            }
                        }
                    }
                }
            }
        });

        emptyText = rootView.findViewById(R.id.emptyText);
        if (null != emptyText) {
            emptyText.setVisibility(View.GONE);
        }

        swipeLayout = rootView.findViewById(R.id.swipeLayout);
        if(null != swipeLayout) {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh restarts at offset 0 with the items emptied, so the loader fetches
                    // the first page again under state 1.
                    request.state = 1;
                    request.offset = 0;
                    request.items.clear();
                    loading = true;
                    getLoaderManager().restartLoader(1, null, PostListFragment.this);
                }
            });
        }

        // If the request is already marked isLoaded when the view is created, the first-load retry
        // button is shown instead of waiting for a result.
        if(request.isLoaded == true) {
            request.state = 0;
            showEmptyState();
        }

        return rootView;
    }

    View.OnClickListener retryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };

    /**
     * Repeats the load matching the current state: for 0 it shows the spinner, hides the retry
     * button and restarts at offset 0; for 1 it clears the items and swaps the adapter header for
     * a top loading row; for 2 it keeps offset and items and swaps the header for a bottom loading
     * row. Any other state does nothing.
     */
    public void reload() {

        if (request.state == 0) {
            ProgressBar progress = (ProgressBar) rootView
                    .findViewById(R.id.progressBar);
            if (null != progress) {
                progress.setVisibility(View.VISIBLE);
            }

            ImageButton retry = rootView.findViewById(R.id.actionButton);
            if (null != retry) {
                retry.setVisibility(View.GONE);
            }

            request.offset = 0;
            request.state = 0;
            request.items.clear();

            loading = true;
            getLoaderManager().restartLoader(1, null, PostListFragment.this);
        } else if(request.state == 1) {
            request.offset = 0;
            request.state = 1;
            request.items.clear();
            adapter.removeHeader();
            adapter.addLoading(true);
            loading = true;
            getLoaderManager().restartLoader(1, null, PostListFragment.this);
        } else if(request.state == 2) {

            adapter.removeHeader();
            adapter.addLoading(false);
            request.state = 2;
            loading = true;
            getLoaderManager().restartLoader(1, null, PostListFragment.this);
        }
    }

    /**
     * Besides hiding the progress bar, this makes the empty-list text visible; showResult calls it
     * when a load succeeds with no items.
     */
    private void hideProgress() {
        emptyText.setVisibility(View.VISIBLE);
        ProgressBar progress = rootView.findViewById(R.id.progressBar);
        if (null != progress) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * initLoader reuses a loader already registered under id 1 rather than discarding it; the
     * return value is always false.
     */
    private boolean startLoading() {
        loading = true;
        getLoaderManager().initLoader(1, null, PostListFragment.this);
        return false;
    }

    public void showList() {
        ProgressBar progress = rootView.findViewById(R.id.progressBar);
        if (null != progress) {
            progress.setVisibility(View.GONE);
        }

        // setRows runs on every display, before either attaching the adapter or notifying it.
        adapter.setRows(request.items);
        if(adapterAttached == false) {
            recyclerView.setAdapter(adapter);
            adapterAttached = true;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

  /**
   * Shows the failure form for the current state: a retry button for a first load, a stopped
   * refresh spinner plus a top header for a refresh, and a bottom header for a next page.
   */
  public void showEmptyState() {
      if (request.state == 0) {
          ProgressBar progress = rootView.findViewById(R.id.progressBar);
          if (null != progress) {
              progress.setVisibility(View.GONE);
          }

          ImageButton retry = rootView.findViewById(R.id.actionButton);
          if (null != retry) {
              retry.setVisibility(View.VISIBLE);
              retry.setOnClickListener(retryClick);
          }
      } else if(request.state == 1) {
          if(null != swipeLayout) {
              swipeLayout.setRefreshing(false);
          }
          if(null != adapter) {
              adapter.addHeader(true);
          }
      } else if(request.state == 2) {
          if(null != adapter) {
              adapter.addHeader(false);
          }
      }
  }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Each restart builds a new PostsLoader around the current request, which after a
        // successful load is the previous loader's result.
        postLoader = new PostsLoader(getActivity().getApplicationContext(), request);
        return postLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showResult(loader, (PostSummary)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Copies the tapped post and the stored credentials into an ItemDetails and passes it with the
     * raw post to SingleThreadActivity; request code 6655 ties the reply to onActivityResult.
     */
    private void showDetail(ListRow item) {
        ItemDetails details = new ItemDetails();
        details.apiKey = request.title;
        details.apiSecret = request.body;
        details.appId = request.count;
        details.articleId = item.item.id;
        details.userId = item.item.userId;
        details.userName = item.item.userName;
        details.title = item.item.title;
        details.body = item.item.body;
        details.date = item.item.dateCreated;
        details.commentCount = item.item.commentCount;
        details.likes = item.item.likes;
        details.viewCount = item.item.viewCount;
        details.groupId = item.item.groupId;
        details.groupName = item.item.groupName;
        details.userThumb = item.item.userThumb;
        // Media is copied only when the post has at least one entry; otherwise details.media keeps
        // its default.
        if(item.item.media != null && item.item.media.size() > 0) {
            details.media = item.item.media;
        }
        //start new activity for details
        Intent intent = new Intent(getActivity(), SingleThreadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("detail", details);
        bundle.putParcelable("nid", item.item);
        intent.putExtras(bundle);
        startActivityForResult(intent, 6655);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (6655): {
                // Result code 1 means the detail screen changed the post, so only that row is
                // updated from the changeddata extra, without a reload.
                if (resultCode == 1) {
                    ItemData itemData = data.getParcelableExtra("changeddata");
                    adapter.updateItem(itemData);
                } else if (resultCode == Activity.RESULT_OK) {
                    // Post was created/updated
                    request.state = 1;
                    // Reloads the whole list under state 1 as a swipe would, but without first
                    // touching the swipe spinner or adapter rows.
                    request.offset = 0;
                    request.items.clear();
                    loading = true;
                    getLoaderManager().restartLoader(1, null, PostListFragment.this);
                    // When hosted by NotificationActivity, a groupid extra other than -1 is
                    // forwarded so the host can switch to that group.
                    FragmentActivity caller = getActivity();
                    if(data != null && caller != null && caller instanceof NotificationActivity) {
                        int groupId = data.getIntExtra("groupid", -1);
                        if(groupId != -1) {
                            ((NotificationActivity)caller).onGroupChanged(groupId);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears the loading flag and any loading row first, then routes the outcome: a null or
     * isLoaded result shows the state-specific empty view, a result with no items shows the empty
     * text, and anything else replaces the request and redraws the list.
     */
    public void showResult(Loader loader, PostSummary result) {

        emptyText.setVisibility(View.GONE);
        loading = false;
        if(this.adapter != null) {
            adapter.removeLoading();
        }
        if (result == null) {
            showEmptyState();
        } else {
            if (result.isLoaded) {
                showEmptyState();
            } else {
                if(null != swipeLayout) {
                    swipeLayout.setRefreshing(false);
                }
                // An empty page keeps the previous request object, so its fields stay as they were
                // before this load.
                if(result.items == null || result.items.size() == 0) {
                    hideProgress();
                    return;
                }
                loading = false;
                // From here on, every restartLoader and every display reads the fields the loader
                // returned.
                request = result;
                showList();
            }
        }
    }
}
