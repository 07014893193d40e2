/*
 * Runs one community feed screen in one of three modes picked from its arguments: a group's post
 * list, a search or user-activity list when a query is given, or a single-thread detail view with
 * a header above the replies. The list state lives in an ItemDataList kept in a RetainedFragment
 * that is looked up by tag, so a recreated view reuses it. A loader keyed by the group id fills
 * that list page by page, and onListLoaded hands each result to the FeedAdapter. Click listeners
 * turn likes, replies, shares, reports and deletes into server requests or child activities.
 * Actions that need a signed-in user open the login screen first and resume from onActivityResult
 * through pendingAction. Results from child screens either replace one changed item or reset the
 * list and restart the loader.
 */
package com.zenrelix.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommunityRequest;
import com.zenrelix.common.ErrorReporter;
import com.zenrelix.common.FavoritesStore;
import com.zenrelix.common.HtmlHelper;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemDetails;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.LoginActivity;
import com.zenrelix.common.ProgressFragment;
import com.zenrelix.common.RequestSender;
import com.zenrelix.common.ShareActivity;
import com.zenrelix.common.TextFormatter;
import com.zenrelix.news.ArticleLoader;

import java.util.ArrayList;
import java.util.List;

import forum.CommunityLoader;
import forum.ForumStats;
import forum.ImageAdapter;
import forum.R;
import loader.DataLoader;
import toast.ToastHelper;

/**
 * Main fragment responsible for loading the list of posts and dispatching events to sub-elements
 */
public class CommunityFeedFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, ArticleLoader.ResultListener, PostDeleter.DeleteListener {
    /**
     * Request code for SingleThreadActivity. A RESULT_FIRST_USER result carries one changed item
     * that is swapped into the adapter, while RESULT_OK resets and reloads the whole list.
     */
    public static int REQUEST_VIEW_ITEM = 999;
    /**
     * Request code for CreatePostActivity. RESULT_FIRST_USER resets the list to its first page and
     * raises the open thread's comment count by one.
     */
    public static int REQUEST_CREATE_POST = 997;
    /**
     * Request code for the app invite screen. Its result only triggers the rate manager, whatever
     * the result code.
     */
    public static int REQUEST_INVITE = 996;
    /**
     * Request code for UserProfileActivity. RESULT_OK resets and reloads the list through
     * reloadAfterResult.
     */
    public static int REQUEST_PROFILE = 995;
    public static String TAG = "MainFragment";
    /**
     * Progress dialog shown while a delete request runs. onDeleteFinished dismisses it.
     */
    ProgressFragment progressDialog;
    /**
     * Receives the image lists that onResult delivers for feed and comment requests.
     */
    ImageAdapter imageAdapter;
    /**
     * Root post of the thread. It is set only in detail mode, from the "nid" argument or the
     * retained fragment, and stays null in the list modes.
     */
    ItemData item;
    /**
     * Paging state, items, mode flags and credentials for this screen. The same object is stored
     * in the retained fragment and passed to every loader, so changes made here are what the
     * loader sees.
     */
    ItemDataList list;
    /**
     * Header data for the detail screen: title, body, media, tags and date. Like item, it is set
     * only in detail mode.
     */
    ItemDetails details;
    RecyclerView recyclerView;
    FeedAdapter feedAdapter;
    TextView emptyText;
    /**
     * Character limit before the detail body is cut and given a "show more" link. For example, a
     * 900-character body first shows only its first 600 characters.
     */
    int maxPreviewLength = 600;
    View progressContainer;
    /**
     * Created in onCreate and released in onDestroy. playSound resets and reuses it on every like
     * tap.
     */
    MediaPlayer mediaPlayer;
    /**
     * Binds the media header of type 1 posts in detail mode. It is created only for that case.
     */
    HelpFragment helpFragment;

    FloatingActionButton likeButton;
    FloatingActionButton reportButton;
    FloatingActionButton moreButton;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set to true on every scroll callback.
     */
    public boolean scrolledFlag = true;
    boolean unusedFlag = false;

    // Set while a page of the list is being loaded
    public boolean loading = false;

    /**
     * Tag of the retained fragment that holds the list. Group lists use "RetainFragmentGroup" plus
     * the group id, so group 7 uses "RetainFragmentGroup7" and each group tab keeps its own list.
     * Detail and search screens share the plain "RetainFragment" tag.
     */
    String retainTag;
    /**
     * Built in onCreateView from the list's stream id and handed to each loader created in
     * onCreateLoader.
     */
    FavoritesStore statsHelper;
    /**
     * Values for pendingAction: 0 means nothing is pending, ACTION_CREATE reopens post creation
     * and ACTION_REPLY reopens the report sheet once login returns RESULT_FIRST_USER.
     */
    int ACTION_CREATE = 1;
    int ACTION_REPLY = 2;
    /**
     * Action to resume after the login screen returns. requestReport and startPostFlow set it just
     * before they open login.
     */
    int pendingAction = 0;
    /**
     * View whose report was requested before login. It is null when the report came from the
     * detail FAB, and item is reported instead.
     */
    View pendingView;
    /**
     * List delete button that was tinted with the pressed colour. Either answer in the confirm
     * dialog sets it back to the normal tint.
     */
    ImageButton pendingDeleteButton;
    View rootView = null;
    /**
     * Most recent loader built by onCreateLoader.
     */
    PostListLoader loader = null;

    /**
     * Lets setAdapter run only on the first bind; later binds only notify the adapter.
     */
    boolean adapterSet = false;
    /**
     * Tab index taken from the "tabposition" argument. It is -1 when the fragment was not made as
     * a tab, and then the query decides whether adding posts is allowed.
     */
    int tabPosition = -1;
    /**
     * Group of the post being deleted. After a successful delete it is sent back to the host or
     * used to reselect that group in a profile screen.
     */
    int parentGroupId = -1;
    /**
     * True only when the delete started from the detail FAB. A successful delete then finishes the
     * activity with RESULT_OK; list deletes clear it so the screen stays open.
     */
    boolean groupChanged = false;

    /**
     * Maps the tapped row to its adapter position and opens its thread. A reply, which has a
     * parentItem, opens its parent thread instead. Taps do nothing in detail mode, and a detached
     * view's position of -1 makes get throw, which is caught and logged.
     */
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int itemPosition = recyclerView.getChildAdapterPosition(view);
                ItemData data = (ItemData) feedAdapter.items.get(itemPosition);
                if (data != null) {
                    if (!list.detailMode) {
                        if (data.parentItem != null) {
                            openThread(data.parentItem, false);
                        } else {
                            openThread(data, false);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "listItemClicked", e);
            }
        }
    };

    View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // A result of 0 is ConnectionResult.SUCCESS, so the invite intent is built only
                // when Play services are available; otherwise the tap does nothing.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == 0) {
                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                            .setMessage(getString(R.string.invitation_message)).build();
                    startActivityForResult(intent, REQUEST_INVITE);
                }
            } catch (Exception e) {
                Log.e(TAG, "Invite Clicked", e);
            }
        }
    };

    View.OnClickListener backClickListener = view -> onBackClicked(view);

    View.OnClickListener retryClickListener = view -> onRetryClicked(view);

    View.OnClickListener hideClickListener = (view) -> hideView(view);

    /**
     * Handles the reply button in the detail screen. It starts the create-post flow, which first
     * asks for login when no user is signed in.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startPostFlow();
        }
    };

    View.OnClickListener expandClickListener = (view) -> onExpandClicked(view);



    /**
     * Clicked the media or a single thumbnail to open media preview activity
     */
    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the tags that bindMediaGrid sets. The index tag must be present, because it is
            // unboxed straight into an int.
            ItemData data = (ItemData) view.getTag(R.string.tag_item_data);
            ItemDetails details = (ItemDetails) view.getTag(R.string.tag_item_details);
            int imageIndex = (Integer) view.getTag(R.string.tag_image_index);

            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            Bundle mBundle = new Bundle();
            // Item data wins when both tags are set. The detail header sets item data to null, so
            // it passes details with the tapped index.
            if (data != null)
                mBundle.putParcelable("itemdata", data);
            else if (details != null)
                mBundle.putParcelable("itemdetails", details);

            mBundle.putInt("index", imageIndex);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    };

    /**
     * Like, report or delete clicked in the detail screen
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handles the like button on the detail screen. Unlike the list like button, it
            // updates the count and the icon immediately instead of waiting for an animation.
            if (view.getId() == R.id.likefab) {
                playSound();
                if (!item.liked) {
                    item.liked = true;
                    item.likeCount++;
                    AppConfig.getInstance().setLiked(item.id, true);
                    likeButton.setImageResource(R.drawable.ic_thumb_up_24dp);
                    likeButton.setColorFilter(getResources().getColor(R.color.FAB_like_color), PorterDuff.Mode.SRC_IN);
                    sendActionEvent(item, CommunityRequest.ACTION_LIKE);
                } else if (item.liked && item.likeCount > 0) {
                    item.liked = false;
                    item.likeCount--;
                    likeButton.setImageResource(R.drawable.ic_thumb_up_grey600_24dp);
                    likeButton.setColorFilter(getResources().getColor(R.color.FAB_color), PorterDuff.Mode.SRC_IN);
                    AppConfig.getInstance().removeLiked(item.id);
                    sendActionEvent(item, CommunityRequest.ACTION_UNLIKE);
                }
                // The RESULT_FIRST_USER result carries the changed item, so the list screen can
                // replace that one entry on return instead of reloading.
                Intent nrData = new Intent();
                item.changed = true;
                nrData.putExtra("changeddata", item);
                getActivity().setResult(Activity.RESULT_FIRST_USER, nrData);

            } else if (view.getId() == R.id.reportfab) {
                requestReport(null, item);
            } else if (view.getId() == R.id.deletefab) {
                // Marks the delete as coming from the detail screen, so a successful delete
                // finishes this activity. parentGroupId is set right after the dialog is shown,
                // which is still before any answer, because the dialog only reacts to a later
                // click.
                groupChanged = true;
                showConfirmDialog(item, true);
                parentGroupId = item.groupId;
            }
        }
    };

    /**
     * Start an event to display report dialog sheet, asking for login first if needed
     * @param view view that holds the item to report, or null
     * @param item item to report when no view is given
     */
    private void requestReport(View view, ItemData item) {
        // A user id above 0 counts as signed in. Otherwise the report target is kept in
        // pendingAction and pendingView, and onActivityResult resumes it after login.
        if (AppConfig.getInstance().getUserId() > 0) {
            if (view != null) {
                reportSpamFromView(view);
            } else {
                showReportSheet(item, false);
            }
        } else {
            pendingAction = ACTION_REPLY;
            pendingView = view;
            openLogin();
        }

    }

    /**
     * Open single thread instance and pull more detail information
     * @param item item to open
     * @param openComments should the replies be shown
     */
    private void openThread(ItemData item, boolean openComments) {
        // Copies the item into an ItemDetails and passes both to SingleThreadActivity as "detail"
        // and "nid". These are the keys newDetailInstance uses, so the detail fragment reads both
        // back.
        try {
            ItemDetails details = new ItemDetails();
            details.apiKey = list.apiKey;
            details.apiSecret = list.apiSecret;

            // Search results can come from several groups, so the app and group are taken from the
            // item. In other lists they are taken from the list.
            if(list.searchMode) {
                details.appId = item.appId;
                details.groupId = item.groupId;
                details.groupName = item.groupName;
            } else {
                details.appId = list.appId;
                details.groupId = list.groupId;
                details.groupName = list.groupName;
            }

            details.postId = item.id;
            details.title = item.title;
            details.body = item.body;
            details.likeCount = item.likeCount;
            details.commentCount = item.commentCount;
            details.openComments = openComments;
            details.liked = item.liked;
            details.localizedDate = item.localizedDate;
            // The modified date wins when present, so an edited post shows the time of its last
            // edit.
            if(item.modifiedDate == null) {
                details.date =item.createdDate;
            } else {
                details.date =item.modifiedDate;
            }
            details.userName = item.userName;
            details.userThumb = item.userThumb;
            details.tags = item.tags;

            // An empty media list is left out, so details.media stays null and bindMediaGrid hides
            // the grid.
            if (item.mediaData != null && item.mediaData.size() > 0) {
                details.media = item.mediaData;
            }

            Intent intent = new Intent(getActivity(), SingleThreadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("detail", details);
            bundle.putParcelable("nid", item);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_VIEW_ITEM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the poster's profile from a view tagged with its ItemData. It returns at once when the
     * host is already a profile screen, so profiles never stack on each other.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if(activity != null && activity instanceof UserProfileActivity) {
                return;
            }

            if (view != null && view.getTag() instanceof ItemData) {
                ItemData data = (ItemData) view.getTag();
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);

                intent.putExtra("apikey", list.apiKey);
                intent.putExtra("apisecret", list.apiSecret);
                intent.putExtra("appid", list.appId);
                intent.putExtra("userid", data.userId);
                intent.putExtra("username", data.userName);
                intent.putExtra("userthumb", data.userThumb);

                startActivityForResult(intent, REQUEST_PROFILE);
            }
        }
    };

    /**
     * Start create post flow. First shows the login screen if the user is not logged in or shows the post creation
     */
    private void startPostFlow() {
        // Uses the same sign-in test as requestReport. After login, onActivityResult sees
        // ACTION_CREATE and opens the create screen.
        if (AppConfig.getInstance().getUserId() > 0) {
            openCreatePost();
        } else {
            pendingAction = ACTION_CREATE;
            openLogin();
        }
    }

    /**
     * Like, reply, share, report or delete clicked in a list item
     */
    View.OnClickListener likeClickListener = (view) -> onActionClicked(view);

    /**
     * Open the share screen for the post represented by the item
     * @param item item to share
     * @param openComments passed to the share screen as the comment clicked flag
     */
    private void shareItem(ItemData item, boolean openComments) {
        // Passes openComments as the "commentclicked" extra. The list share button always passes
        // true.
        Intent intent = new Intent(getActivity(), ShareActivity.class);

        intent.putExtra("apikey", list.apiKey);
        intent.putExtra("apisecret", list.apiSecret);
        intent.putExtra("applicationid", list.appId);
        intent.putExtra("articleid", item.id);
        intent.putExtra("title", item.title);
        intent.putExtra("subtitle", item.subtitle);
        intent.putExtra("body", item.body);
        intent.putExtra("category", item.category);
        intent.putExtra("likes", item.likeCount);
        intent.putExtra("comments", item.commentCount);
        intent.putExtra("likeclicked", item.liked);
        intent.putExtra("localizeddate", item.localizedDate);
        intent.putExtra("commentclicked", openComments);

        startActivity(intent);
    }

    /**
     * Send the like or unlike action for the item to the server
     * @param item item the action is perfromed on
     * @param action like / unlike
     */
    private void sendActionEvent(ItemData item, int action) {
        // Tells the server about a like or unlike for the item, sending the item id as text. The
        // sender is built with null as its first and third arguments, and its outcome is not
        // observed here.
        CommunityRequest request = new CommunityRequest();
        request.apiKey = list.apiKey;
        request.apiSecret = list.apiSecret;
        request.appId = list.appId;
        request.streamId = list.streamId;

        request.itemId = "" + item.id;
        request.action = action;
        RequestSender sender = new RequestSender(null, getActivity(), null);
        sender.send(request);
    }

    /**
     * Start an activity to create a new post
     */
    private void openCreatePost() {
        // Takes the group and parent post from the list. In detail mode parentPostId holds
        // details.postId, so the new post becomes a reply in this thread.
        Intent intent = new Intent(getActivity(), CreatePostActivity.class);
        Bundle args = new Bundle();
        args.putInt("groupid", list.groupId);
        args.putString("groupname", list.groupName);
        args.putString("apikey", list.apiKey);
        args.putString("apisecret", list.apiSecret);
        args.putInt("appid", list.appId);
        args.putInt("parentpost", list.parentPostId);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CREATE_POST);
    }

    /**
     * Start an activity to require login
     */
    private void openLogin() {
        // The result comes back under LoginActivity.REQUEST_LOGIN, and only RESULT_FIRST_USER
        // resumes the pending action.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("apikey", list.apiKey);
        intent.putExtra("apisecret", list.apiSecret);
        intent.putExtra("applicationid", list.appId);
        startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
    }

    /**
     * Finish the activity when the back button is clicked
     */
    private void onBackClicked(View view) {
        // Finishes only for the back button id; any other view passed here is ignored.
        if (view.getId() == R.id.backButton) {
            getActivity().finish();
        }
    }

    /**
     * Reload the feed after the retry button is clicked
     * @param view clicked
     */
    private void onRetryClicked(View view) {
        // reloadFeed chooses how much to reset from the current loadState.
        reloadFeed();
    }

    /**
     * Hide a single view
     * @param view item to hide
     */
    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Expand or shrink the body text in the detail screen
     * @param view body text view
     */
    private void onExpandClicked(View view) {
        // Passing true flips the body between its cut and full forms.
        setExpandableText((TextView) view, true);
    }

    /**
     * Show the report/block dialog
     *
     * @param view view clicked to trigger dialog request
     */
    private void reportSpamFromView(View view) {
        // Reads the target item from the posttag tag. The abuse option is offered only in detail
        // mode, and only when the thread's root post belongs to the signed-in user.
        try {
            ItemData data = (ItemData) view.getTag(R.id.posttag);
            boolean showAbuse = (item != null && list != null && item.userId == AppConfig.getInstance().getUserId() && list.detailMode);

            showReportSheet(data, showAbuse);
        } catch (Exception e) {
            Log.e(TAG, "reportSpam", e);
        }
    }

    private void showReportSheet(ItemData data, boolean showAbuse) {
        try {
            // Added through the child fragment manager with commitAllowingStateLoss, so a tap
            // after the state is saved does not throw; the sheet may then be lost on restore.
            ItemPickerDialog fragment = ItemPickerDialog.newInstance(this, data, showAbuse);
            getChildFragmentManager().beginTransaction().add(fragment, "").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "reportSpam", e);
        }

    }

    /**
     * Like, comment action clicked
     * @param view view clicked to trigger the action
     */
    private void onActionClicked(View view) {
        // List-item actions are told apart by view id. The item and the view holder come from the
        // posttag and holdertag tags on the button.
        if (view.getId() == R.id.likebutton) {
            playSound();
            ItemData data = (ItemData) view.getTag(R.id.posttag);
            BaseItemViewHolder holder = (BaseItemViewHolder) view.getTag(R.id.holdertag);
            // Only the liked flag, the stored like and the server call change here. The count and
            // the icon change in LikeAnimationListener once the flash ends.
            if (!data.liked) {
                data.liked = true;
                AppConfig.getInstance().setLiked(data.id, true);
                animateLikeButton((ImageButton) view, data);
                sendActionEvent(data, CommunityRequest.ACTION_LIKE);
            } else if (data.liked && data.likeCount > 0) {
                data.liked = false;
                AppConfig.getInstance().removeLiked(data.id);
                animateLikeButton((ImageButton) view, data);
                sendActionEvent(data, CommunityRequest.ACTION_UNLIKE);

            }
        } else if (view.getId() == R.id.repliesbutton) {
            openThread((ItemData) view.getTag(R.id.posttag), true);
        } else if (view.getId() == R.id.sharebutton) {
            shareItem((ItemData) view.getTag(R.id.posttag), true);
        } else if (view.getId() == R.id.spambutton) {
            // Passes a null item because list reports read the item from the view's tag.
            requestReport(view, null);
        } else if (view.getId() == R.id.deletebutton) {
            ((ImageButton) view).setColorFilter(getResources().getColor(R.color.deletePressed));
            pendingDeleteButton = (ImageButton) view;
            ItemData data = (ItemData) view.getTag(R.id.posttag);
            // False so that a successful delete from the list does not finish the activity.
            groupChanged = false;
            if (data != null) {
                showConfirmDialog(data, false);
                parentGroupId = data.groupId;
            }
        }
    }

    /**
     * Pull-to-refresh reloads from the first page only for user-activity and search lists. Other
     * lists just stop the spinner.
     */
    private void onRefresh() {
        if (list.contentType == CommunityLoader.TYPE_USER_ACTIVITY || list.contentType == CommunityLoader.TYPE_SEARCH) {
            // Resetting offset, cursor, timestamp and items, with loadState 1, before the restart
            // makes the loader fetch the first page again into an empty list.
            list.offset = 0;
            list.cursor = "0";
            list.loadState = 1;
            list.lastTimestamp = 0;
            list.items.clear();
            this.loading = true;
            // restartLoader drops any loader for this group id and calls onCreateLoader again.
            // initLoader would reuse the old one.
            getLoaderManager().restartLoader(this.list.groupId, null, this);
        } else if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Builds the yes/no delete dialog. Type 0 posts get a different question than the other types.
     * fromTab is passed through so each answer knows whether a list delete button needs its tint
     * restored.
     */
    private void showConfirmDialog(ItemData item, boolean fromTab) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Resources res = getResources();

        String deleteQuestion;
        if (item.type == 0) {
            deleteQuestion = res.getString(R.string.delete_activity_confirm);
        } else {
            deleteQuestion = res.getString(R.string.delete_custom_confirm);
        }
        builder.setTitle(deleteQuestion);
        builder.setPositiveButton(res.getString(android.R.string.yes), (dialog, which) -> onDeleteConfirmed(fromTab, item, dialog, which)
        );

        builder.setNegativeButton(res.getString(android.R.string.no), (dialog, which) ->  onDeleteCancelled(fromTab, dialog, which));
        builder.show();
    }

    /**
     * For list deletes the button goes back to its normal tint before the request is sent.
     */
    private void onDeleteConfirmed(boolean fromTab, ItemData item, DialogInterface dialog, int which) {
        if (!fromTab) {
            ImageView deleteButton = pendingDeleteButton;
            if (deleteButton != null) {
                deleteButton.setColorFilter(getResources().getColor(R.color.deleteNormal));
            }
        }
        sendDeleteRequest(item.id);
    }

    /**
     * Restores the list button tint exactly as a confirm does, then only closes the dialog.
     */
    private void onDeleteCancelled(boolean fromTab, DialogInterface dialog, int which) {
        if (!fromTab) {
            ImageView deleteButton = pendingDeleteButton;
            if (deleteButton != null) {
                deleteButton.setColorFilter(getResources().getColor(R.color.deleteNormal));
            }
        }
        dialog.cancel();
    }

    /**
     * PostDeleter runs the delete and reports back to onDeleteFinished. The progress dialog is
     * shown right after the request starts.
     */
    private void sendDeleteRequest(int id) {
        DeleteRequest request = new DeleteRequest();
        request.apiKey = list.apiKey;
        request.apiSecret = list.apiSecret;
        request.appId = list.appId;
        request.userId = AppConfig.getInstance().getUserId();
        request.postId = id;
        new PostDeleter(this, getActivity()).execute(request);

        progressDialog = ProgressFragment.newInstance(R.string.deleting, R.string.please_wait, true);
        if (progressDialog != null) {
            try {
                // Showing after the state is saved throws IllegalStateException, which is ignored,
                // so the delete still runs without a dialog.
                progressDialog.show(getFragmentManager(), "");
            } catch (IllegalStateException e) {
                // the state may already be saved, the dialog is then not shown
            }
        } else {
            Log.d("Progress is null", "");
        }
    }

    // Loader management
    private boolean loadFirstPage() {
        // Uses initLoader, so an existing loader for this group id is reused rather than rebuilt.
        // The return value is always false.
        this.loading = true;

        getLoaderManager().initLoader(list.groupId, null, this);
        return false;
    }

    /**
     * The fragment is recreated through this constructor, with the arguments given to setArguments
     * restored.
     */
    public CommunityFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a group tab. The query is null and detail mode is off, and position later decides
     * whether adding posts is allowed.
     */
    public static CommunityFeedFragment newGroupInstance(int groupid, String groupName, int appid, int parentPost, String apiKey, String apiSecret,
                                                         int position) {
        CommunityFeedFragment fragment = new CommunityFeedFragment();
        Bundle args = new Bundle();
        args.putInt("parentpost", parentPost);
        args.putInt("groupid", groupid);
        args.putString("groupname", groupName);
        args.putInt("applicationid", appid);
        args.putString("apikey", apiKey);
        args.putString("apisecret", apiSecret);
        args.putString("query", null);
        args.putBoolean("isdetail", false);
        args.putInt("tabposition", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a search list. onCreateView turns a group id of -1 into a user-activity list whose
     * query holds a user id; any other group id gives a search.
     */
    public static CommunityFeedFragment newSearchInstance(int groupid, String groupName, int appid, int parentPost, String apiKey, String apiSecret,
                                                          String query) {
        CommunityFeedFragment fragment = new CommunityFeedFragment();
        Bundle args = new Bundle();
        args.putInt("parentpost", parentPost);
        args.putInt("groupid", groupid);
        args.putString("groupname", groupName);
        args.putInt("applicationid", appid);
        args.putString("apikey", apiKey);
        args.putString("apisecret", apiSecret);
        args.putString("query", query);
        args.putBoolean("isdetail", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a detail screen from the details and the item only. onCreateView copies group, app,
     * credentials and post id from details into the list.
     */
    public static CommunityFeedFragment newDetailInstance(
            ItemDetails details, ItemData item) {
        CommunityFeedFragment fragment = new CommunityFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable("detail", details);
        args.putParcelable("nid", item);
        args.putBoolean("isdetail", true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reset the list and load it again after a child screen changed the data
     */
    private void reloadAfterResult(Intent data) {
        // Applies the same first-page reset as onRefresh before choosing how to restart.
        list.offset = 0;
        list.cursor = "0";
        list.loadState = 1;
        list.lastTimestamp = 0;
        list.items.clear();
        loading = true;
        Activity activity = getActivity();
        if(activity != null) {
            // Search and profile hosts get "resetloadednumber", so onCreateLoader zeroes
            // loadedCount. A "groupid" extra in the result then selects that group in the host,
            // after the profile list is reset. Other hosts just restart the loader.
            boolean isSearch = activity instanceof SearchActivity;
            if (isSearch || activity instanceof UserProfileActivity) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("resetloadednumber", true);
                getLoaderManager().restartLoader(this.list.groupId, bundle, this);

                if (data != null) {
                    int groupId = data.getIntExtra("groupid", -1);
                    if(groupId != -1) {
                        if (isSearch) {
                            ((SearchActivity) activity).selectGroup(groupId);
                        } else {
                            UserProfileActivity profileActivity = (UserProfileActivity) activity;
                            profileActivity.resetList();
                            profileActivity.selectGroup(groupId);
                        }
                    }
                }
            } else {
                getLoaderManager().restartLoader(this.list.groupId, null, this);
            }
        } else {
            getLoaderManager().restartLoader(this.list.groupId, null, this);
        }

    }

    /**
     * Animated like button when liks or unliked
     * @param button like icon
     * @param item item that triggered the ation
     */
    private void animateLikeButton(ImageButton button, ItemData item) {
        // The flash plays forward and back once, because REVERSE is combined with a repeat count
        // of 1. The listener then sets the final like state.
        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.flashwhite);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);

        LikeAnimationListener l = new LikeAnimationListener();
        animation.setAnimationListener(l);
        l.setButton(button);

        button.startAnimation(animation);

    }

    /**
     * Animation listener class for animating LIKE, DISLIKE
     */
    public class LikeAnimationListener implements Animation.AnimationListener
    {
        /**
         * Button being animated. setButton sets it before the animation starts, and it must carry
         * the posttag and holdertag tags.
         */
        ImageButton button;

        public void setButton(ImageButton button) {
            this.button = button;
        }

        /**
         * Changes the count at the end of the animation, so the new number appears after the
         * flash. A like adds one; an unlike subtracts only above zero, so 3 becomes 2 but 0 stays
         * 0. The caption then flashes too.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ItemData data = (ItemData) button.getTag(R.id.posttag);
            BaseItemViewHolder holder = (BaseItemViewHolder) button.getTag(R.id.holdertag);
            if (data.liked) {
                button.setImageResource(R.drawable.ic_thumb_up_24dp);
                button.setColorFilter(getResources().getColor(R.color.FAB_like_color), PorterDuff.Mode.SRC_IN);
                data.likeCount++;
                holder.captionText.setText("" + data.likeCount);
            } else {
                button.setImageResource(R.drawable.ic_thumb_up_grey600_24dp);
                button.setColorFilter(getResources().getColor(R.color.FAB_color), PorterDuff.Mode.SRC_IN);
                if(data.likeCount > 0) {
                    data.likeCount--;
                    holder.captionText.setText("" + data.likeCount);
                }
            }
            animateTextView(holder.captionText);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}

    }

    /**
     * Show the body text, truncated to a fixed length with a "show more" link, or in full with a
     * "show less" link. When expanded is set, the text flips between the two states.
     * @param bodyTextview textview
     * @param expanded
     */
    private void setExpandableText(TextView bodyTextview, boolean expanded) {
        String bodyText;
        Spannable spanText;
        Resources res = getResources();

        // With expanded false, the current state is redrawn without changing it, which is how the
        // header is first bound. With expanded true, the state is toggled.
        if (!expanded) {
            if (details.expanded) {
                bodyText = "<font color='#586c95'>&nbsp&nbsp<u>" + res.getString(R.string.showless) + "</u></font>";
                spanText = (Spannable) HtmlHelper.fromHtml(bodyText, null, null);
                Spannable preText = TextFormatter.format(getActivity(), details.body);
                CharSequence formatText = new SpannableStringBuilder().append(preText).append(spanText);

                bodyTextview.setText(formatText);
            } else {
                String text = details.body;
                // For example, a 900-character body that is not expanded shows its first 600
                // characters, two spaces and a "... show more" link. A 400-character body is shown
                // in full with no link.
                if (text.length() > 0 && text.length() > maxPreviewLength) {
                    bodyText = "<font color='#586c95'>...&nbsp<u>" + res.getString(R.string.showmore) + "</u></font>";
                    spanText = (Spannable) HtmlHelper.fromHtml(bodyText, null,
                            null);
                    String postfix = "  ";
                    String cut = text.substring(0, maxPreviewLength);
                    Spannable preText = TextFormatter.format(getActivity(), cut + postfix);
                    CharSequence formatText = new SpannableStringBuilder().append(preText).append(spanText);
                    bodyTextview.setText(formatText);
                } else {
                    Spannable preText = TextFormatter.format(getActivity(), text);
                    bodyTextview.setText(preText);
                }
            }
        } else {
            // Expanding happens only for bodies longer than the limit, so taps on a short body
            // change nothing. The full text gets a "show less" link.
            if(details.body.length() > maxPreviewLength && details.expanded != true) {
                details.expanded = true;
                String text = details.body;
                bodyText = "<font color='#586c95'>&nbsp&nbsp<u>" + res.getString(R.string.showless) + "</u></font>";
                spanText = (Spannable) HtmlHelper.fromHtml(bodyText, null,
                        null);
                Spannable preText = TextFormatter.format(getActivity(), details.body);
                CharSequence formatText = new SpannableStringBuilder().append(preText).append(spanText);

                bodyTextview.setText(formatText);

            } else if (details.expanded) {
                String text = details.body;
                details.expanded = false;
                if (text.length() > maxPreviewLength) {
                    bodyText = "<font color='#586c95'>...&nbsp<u>" + res.getString(R.string.showmore) + "</u></font>";
                    spanText = (Spannable) HtmlHelper.fromHtml(bodyText, null,
                            null);
                    String cut = text.substring(0, maxPreviewLength);
                    Spannable preText = TextFormatter.format(getActivity(), cut);
                    CharSequence formatText = new SpannableStringBuilder().append(preText).append(spanText);
                    bodyTextview.setText(formatText);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // The adapter is kept across view recreation. A tab allows adding posts only at even
        // positions, so 0 and 2 allow it and 1 and 3 do not. Without a tab, only lists with an
        // empty query allow it.
        if(feedAdapter == null) {
            boolean allowAddNew = (tabPosition > -1) ? ((tabPosition & 1) == 0) : ((list.query == null || list.query.length() <= 0));
            feedAdapter = new FeedAdapter(getActivity(), this, list.detailMode, allowAddNew);
        }

        // On a fresh start in detail mode, leftover replies are cleared and the footer is turned
        // off before the first load. After a restore, the header and the current list are bound
        // without loading again.
        if (state == null) {
            if (list.detailMode) {
                bindHeader();
                ArrayList<ItemData> myList = list.items;
                if (myList != null) {
                    myList.clear();
                }
                if(feedAdapter != null) {
                    feedAdapter.setLoadingFooter(false);
                }

            }

            loadFirstPage();
        } else {
            if (list.detailMode) {
                bindHeader();
            }
            bindList(list);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER swaps in the single changed item sent by the detail screen. RESULT_OK,
        // sent for example after a delete, reloads the list.
        if (requestCode == REQUEST_VIEW_ITEM) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                ItemData nrsItem = data.getParcelableExtra("changeddata");
                feedAdapter.replaceItem(nrsItem);
            } else if (resultCode == Activity.RESULT_OK) {
                reloadAfterResult(data);
            }
        } else if (requestCode == LoginActivity.REQUEST_LOGIN) {
            // Only a successful login resumes the action that was stored before login opened.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                if (pendingAction == ACTION_CREATE) {
                    openCreatePost();
                } else if (pendingAction == ACTION_REPLY) {
                    if (pendingView != null) {
                        reportSpamFromView(pendingView);
                    } else {
                        // With no pending view, the report came from the detail FAB, so the
                        // thread's root item is reported.
                        showReportSheet(item, false);
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_POST) {
            // A new post or reply resets the list to its first page and restarts loading.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                list.offset = 0;
                list.cursor = "0";
                list.loadState = 1;
                list.lastTimestamp = 0;
                list.items.clear();
                loading = true;

                getLoaderManager().restartLoader(this.list.groupId, null, this);
                Intent nrData = new Intent();
                // item is the thread root here. Its comment count rises by one, and it is returned
                // so the list shows the new reply count.
                item.changed = true;
                item.commentCount = item.commentCount + 1;
                nrData.putExtra("changeddata", item);
                getActivity().setResult(Activity.RESULT_FIRST_USER, nrData);
            }
        } else if (requestCode == REQUEST_INVITE) {
            // Shown after the invite screen returns, whatever its result code.
            if (AppConfig.getInstance().getRateManager() != null) {
                AppConfig.getInstance().getRateManager().show();
            }
        } else if (requestCode == REQUEST_PROFILE) {
            if(resultCode == Activity.RESULT_OK) {
                reloadAfterResult(data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One player serves every like sound and is released in onDestroy. The image adapter
        // receives images later through onResult.
        mediaPlayer = new MediaPlayer();
        imageAdapter = new ImageAdapter(getActivity(), 0);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Frees the player's native resources. Setting the field to null means a later
            // playSound fails inside its catch and is only logged.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        boolean detailMode;
        String query;
        int groupId;

        // Saved state wins over the arguments. Its keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            detailMode = getArguments().getBoolean("isdetail");
            query = getArguments().getString("query");
            groupId = getArguments().getInt("groupid");
            tabPosition = getArguments().getInt("tabposition", -1);

        } else {
            detailMode = savedInstanceState.getBoolean("isdetail");
            query = savedInstanceState.getString("query");
            groupId = savedInstanceState.getInt("groupid");
            tabPosition = savedInstanceState.getInt("tabposition");
        }


        retainTag = "RetainFragment";
        // Only group lists, which are neither detail nor search screens, add the group to the tag.
        if (!(detailMode || (query != null && query.length() > 0))) {
            retainTag = retainTag + "Group" + groupId;
        }
        // An existing retained list is reused as it stands. Only when none exists is a new list
        // built from the arguments.
        RetainedFragment dataFragment = RetainedFragment.getOrCreate(getFragmentManager(), retainTag);
        list = dataFragment.details;

        if (list == null) {
            list = new ItemDataList();
            list.userId = AppConfig.getInstance().getRegion();
            list.detailMode = detailMode;
            list.groupId = groupId;

            if (!detailMode) {
                list.query = query;
                // A non-empty query switches the list into search mode.
                if (query != null && query.length() > 0) {
                    list.searchMode = true;
                    // A group id of -1 makes this a user-activity list, and onCreateLoader then
                    // reads the query as a user id.
                    if(list.groupId == -1) {
                        list.contentType = PostListLoader.USER_ACTIVITY_TYPE;
                    } else {
                        list.contentType = PostListLoader.SEARCH_TYPE;
                    }
                    list.apiKey = getArguments().getString("apikey");
                    list.apiSecret = getArguments().getString("apisecret");
                    list.appId = getArguments().getInt("applicationid");
                } else {
                    // Stream id, stream type and content type come from the arguments. If a key is
                    // absent, as with newGroupInstance, getInt yields 0.
                    list.streamId = getArguments().getInt("streamid");
                    list.groupId = groupId;
                    list.groupName = getArguments().getString("groupname");
                    list.appId = getArguments().getInt("applicationid");
                    list.parentPostId = getArguments().getInt("parentpost");
                    list.streamType = getArguments().getInt("streamtype");
                    list.apiKey = getArguments().getString("apikey");
                    list.apiSecret = getArguments().getString("apisecret");
                    list.contentType = getArguments().getInt("contenttype");
                    list.query = query;
                }
            } else {
                // Detail mode also stores details and item in the retained fragment, so a
                // recreated view gets them back in the else branch below.
                details = getArguments().getParcelable("detail");
                item = getArguments().getParcelable("nid");
                dataFragment.details2 = details;
                dataFragment.selectedItem = item;

                list.groupId = details.groupId;
                list.groupName = details.groupName;
                list.appId = details.appId;
                list.apiKey = details.apiKey;
                list.apiSecret = details.apiSecret;
                list.parentPostId = details.postId;
            }
            dataFragment.details = list;
        } else {
            if (list.detailMode) {
                details = dataFragment.details2;
                item = dataFragment.selectedItem;
            }

            if (details == null) {
                Log.e("", "mid == null WTF?");
            }
        }

        statsHelper = new FavoritesStore(list.streamId, getActivity());
        View layout = null;
        try {
            // Detail type 0 uses the text layout. Type 1 picks a layout by media count of 2, 3 or
            // 4 and creates the media helper. List modes use the stream layout.
            if (list.detailMode) {
                if (item.type == 0) {
                    layout = inflater.inflate(R.layout.main_fragment, container, false);
                } else if (item.type == 1) {
                    if (item.mediaItems.size() == 2) {
                        layout = inflater.inflate(R.layout.main_fragment_itemview_media2, container, false);
                    } else if (item.mediaItems.size() == 3) {
                        layout = inflater.inflate(R.layout.main_fragment_itemview_media3, container, false);
                    } else if (item.mediaItems.size() == 4) {
                        layout = inflater.inflate(R.layout.main_fragment_itemview_media4, container, false);
                    }

                    helpFragment = new HelpFragment(getActivity(), this);
                }
            } else {
                layout = inflater.inflate(R.layout.main_stream, container, false);
            }

            // Any inflation or lookup failure is reported and logged. recyclerView then stays
            // null, and the null checks below skip it.
            recyclerView = layout.findViewById(R.id.my_recycler_view);
            progressContainer = layout.findViewById(R.id.progress_container);
            // The progress container stays visible until bindList or a load state hides it.
            setLoadingVisible(true);
        } catch (Exception e) {
            ErrorReporter.report(e);
            Log.e(TAG, "onCreateView", e);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if(recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }


        if (list.detailMode) {
            // The reply button is tinted with the configured accent colour.
            FloatingActionButton fabReply = layout.findViewById(R.id.fab);
            if (fabReply != null) {
                fabReply.setOnClickListener(fabClickListener);
                fabReply.setBackgroundTintList(new ColorStateList(
                        new int[][]{
                                new int[]{0}
                        },
                        new int[]{
                                AppConfig.getInstance().getAccentColor()
                        }
                ));
            }

            FrameLayout fabFrame = layout.findViewById(R.id.scrolling);
            if(fabFrame != null) {
                fabFrame.setBackgroundColor(AppConfig.getInstance().getPrimaryColor());
            }
            CollapsingToolbarLayout toolbarLayout = layout.findViewById(R.id.toolbar_layout);
            if(toolbarLayout != null) {
                toolbarLayout.setContentScrimColor(AppConfig.getInstance().getPrimaryColor());
            }

            // The like FAB starts in the item's liked state; actionClickListener switches it
            // later.
            likeButton = layout.findViewById(R.id.likefab);
            if (likeButton != null) {
                likeButton.setOnClickListener(actionClickListener);
                if (item.liked) {
                    likeButton.setImageResource(R.drawable.ic_thumb_up_24dp);
                    likeButton.setColorFilter(getResources().getColor(R.color.FAB_like_color), PorterDuff.Mode.SRC_IN);
                } else {
                    likeButton.setImageResource(R.drawable.ic_thumb_up_grey600_24dp);
                    likeButton.setColorFilter(getResources().getColor(R.color.FAB_color), PorterDuff.Mode.SRC_IN);
                }
            }

            reportButton = layout.findViewById(R.id.reportfab);
            if (reportButton != null) {
                // The signed-in user cannot report their own post, and only their own post shows
                // the delete FAB.
                if(item.userId == AppConfig.getInstance().getUserId()) {
                    reportButton.setVisibility(View.GONE);
                } else {
                    reportButton.setOnClickListener(actionClickListener);
                    reportButton.setVisibility(View.VISIBLE);
                    reportButton.setColorFilter(getResources().getColor(R.color.FAB_color), PorterDuff.Mode.SRC_IN);
                }
            }
            moreButton = layout.findViewById(R.id.deletefab);
            if (moreButton != null) {
                if(item.userId == AppConfig.getInstance().getUserId()) {
                    moreButton.setColorFilter(getResources().getColor(R.color.deleteNormal));
                    moreButton.setOnClickListener(actionClickListener);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }
            }


            // Media posts mark the item as shown in detail, bind it into the media grid holder and
            // format the title text.
            if(item.type == 1) {
                item.inDetail = true;

                MediaGridViewHolder holder = new MediaGridViewHolder(layout);
                helpFragment.bind(holder, item);
                TextView titleTextView = layout.findViewById(R.id.titletext);
                titleTextView.setText(TextFormatter.format(getActivity(), details.title));
            }
        }

        if(recyclerView != null) {
            // Load the next page when the end of the list is reached
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int firstVisItem;
                    int numVisItems;
                    int totalItemCount;

                    // For example, with 5 child views attached, a first visible position of 15 and
                    // 20 items in total, 5 + 15 equals 20, so the next page loads unless a load is
                    // already running.
                    firstVisItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    numVisItems = layoutManager.findFirstVisibleItemPosition();
                    scrolledFlag = true;
                    // Nothing is loaded for an empty adapter or for a list already marked
                    // exhausted or finished.
                    if (totalItemCount <= 0) {
                        return;
                    }

                    if(list == null) {
                        return;
                    }

                    if (list.exhausted || list.finished) {
                        return;
                    }

                    if (firstVisItem + numVisItems == totalItemCount && !loading) {

                        View view = getView();
                        if (view != null) {
                            // loading is set before posting, so the scroll callbacks that follow
                            // do not queue a second load.
                            loading = true;

                            // A delay of 0 runs the restart after this scroll callback returns.
                            // The footer is turned off, and loadState 2 marks a next-page load.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        feedAdapter.setLoadingFooter(false);
                                        list.loadState = 2;
                                        getLoaderManager().restartLoader(list.groupId, null, CommunityFeedFragment.this);
                                    } catch (Exception e) {
                                        Log.e(TAG, "post delayed loading", e);
                                        ErrorReporter.report(e);
                                    }
                                }
                            }, 0);
                        }

                    }
                }
            });
        }

        // The empty-state text is hidden here.
        emptyText = layout.findViewById(R.id.emptytext);
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }

        swipeRefresh = layout.findViewById(R.id.swiperefresh);
        if (swipeRefresh != null) {
            // Pull-to-refresh calls onRefresh, which reloads only user-activity and search lists.
            swipeRefresh.setOnRefreshListener(() -> onRefresh());
        }

        rootView = layout;

        // A finished list skips loading: loadState 0 makes updateRefreshState hide the spinner and
        // show the retry button.
        if (list.finished) {
            list.loadState = 0;
            updateRefreshState();
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are enough for onCreateView to rebuild the retained tag and mode after
        // recreation.
        if(list != null) {
            outState.putBoolean("isdetail", list.detailMode);
            outState.putString("query", list.query);
            outState.putInt("tabposition", tabPosition);
            outState.putInt("groupid", list.groupId);
        }
    }

    /**
     * Hides the progress views and gives the list to the adapter. The adapter is attached to the
     * RecyclerView on the first call; later calls only notify it.
     */
    public void bindList(ItemDataList list) {
        ProgressBar progress = rootView.findViewById(R.id.progressbar);
        if (progress != null) {
            setLoadingVisible(false);
            progress.setVisibility(View.GONE);
        }

        feedAdapter.setItems(list);
        if(!adapterSet) {
            recyclerView.setAdapter(feedAdapter);
            adapterSet = true;
        } else {
            feedAdapter.notifyChanged();
        }
    }

    /**
     * Fills the detail header. It needs rootView, item and details set, and the host must be a
     * SingleThreadActivity because of the cast below. Type 0 posts show their title in the
     * toolbar, while the others get a blank title.
     */
    public void bindHeader() {
        CollapsingToolbarLayout toolbarLayout = rootView.findViewById(R.id.toolbar_layout);

        int linkColor = AppConfig.getInstance().getLinkColor();
        if(item.type == 0) {
            toolbarLayout.setTitle(TextFormatter.format(getActivity(), details.title));
            toolbarLayout.setCollapsedTitleTextColor(linkColor);

        }
        else
            toolbarLayout.setTitle(" ");

        toolbarLayout.setExpandedTitleColor(linkColor);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((SingleThreadActivity)getActivity()).setToolbar(toolbar);

        ImageButton backButton = rootView.findViewById(R.id.backButton);
        if(backButton != null) {
            backButton.setColorFilter(linkColor);
            backButton.setOnClickListener(backClickListener);
        }

        final ImageView avatarButton = rootView.findViewById(R.id.userthumb);
        if (avatarButton != null) {
            // Loads the avatar as a bitmap and shows it as a circular drawable. Failures while
            // building the drawable are reported and the thumbnail is left as it was.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(details.userThumb)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatarButton) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            try {
                                Resources res = getActivity().getResources();
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
                                drawable.setCircular(true);
                                avatarButton.setImageDrawable(drawable);

                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                    });
        }

        TextView userName = rootView.findViewById(R.id.username);
        if (userName != null) {
            userName.setText(details.userName);
            userName.setTextColor(linkColor);
        }

        // Only text posts (type 0) get the expandable body, the media grid and the tags.
        if(item.type == 0) {
            TextView bodyTextview = rootView.findViewById(R.id.main_body);
            bodyTextview.setTextColor(linkColor);
            bodyTextview.setOnClickListener(expandClickListener);
            setExpandableText(bodyTextview, false);

            bindMediaGrid();
            bindTags();
        }

        TextView date = rootView.findViewById(R.id.datetext);
        if (date != null) {
            date.setTextColor(linkColor);
            try {
                // The date is stored as milliseconds in text form. A parse or format failure is
                // printed and leaves the view's text unchanged.
                long dateMillis = Long.parseLong(details.date);
                // Shows a relative time in minutes and switches to a date once the time is a week
                // or more in the past.
                String niceDate = (String) DateUtils.getRelativeDateTimeString(getActivity(), dateMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                date.setText(niceDate);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        // A thread opened from a replies button goes straight into the reply flow, with login
        // first when needed.
        if (details.openComments) {
            startPostFlow();
        }

        if(item.type != 0) {
            TextView subTitle = rootView.findViewById(R.id.titletext);
            if(subTitle != null) {
                subTitle.setTextColor(linkColor);
            }

            if(item.type == 1) {
                TextView media1Text =  rootView.findViewById(R.id.firstimagetext);
                TextView media2Text =  rootView.findViewById(R.id.thirdimagetext);

                TextView media3Text =  rootView.findViewById(R.id.fifthimagetext);

                // These texts are coloured only when the first and third image texts exist and the
                // fifth does not.
                if(media1Text != null && media2Text != null && media3Text == null) {
                    media1Text.setTextColor(linkColor);
                    media2Text.setTextColor(linkColor);

                }
            }

        }
    }

    /**
     * Hides every image and clears its drawable first, so a rebind with fewer media leaves no
     * stale pictures. A single media item goes into the large image. Two or more go into the
     * scrolling row in order, up to five, each tagged with its index for mediaClickListener; for
     * example, 3 media fill firstimage, secondimage and thirdimage.
     */
    private void bindMediaGrid() {
        HorizontalScrollView mediaScroll = rootView.findViewById(R.id.media_grid_scrollview);
        final LinearLayout mediaGrid = rootView.findViewById(R.id.media_grid);
        final FrameLayout mediaOnlyLayout = rootView.findViewById(R.id.image_only_layout);
        final ImageView mediaImage2 = rootView.findViewById(R.id.image_only);
        final ImageView mediaImage1 = rootView.findViewById(R.id.firstimage);
        final ImageView mediaImage3 = rootView.findViewById(R.id.secondimage);
        final ImageView mediaImage4 = rootView.findViewById(R.id.thirdimage);
        final ImageView mediaImage5 = rootView.findViewById(R.id.fourthimage);
        final ImageView mediaImage6 = rootView.findViewById(R.id.fifthimage);

        mediaImage1.setVisibility(View.GONE);
        mediaImage1.setImageDrawable(null);
        mediaImage2.setVisibility(View.GONE);
        mediaImage2.setImageDrawable(null);
        mediaImage3.setVisibility(View.GONE);
        mediaImage3.setImageDrawable(null);
        mediaImage4.setVisibility(View.GONE);
        mediaImage4.setImageDrawable(null);
        mediaImage5.setVisibility(View.GONE);
        mediaImage5.setImageDrawable(null);
        mediaImage6.setVisibility(View.GONE);
        mediaImage6.setImageDrawable(null);

        mediaGrid.setVisibility(View.GONE);
        mediaOnlyLayout.setVisibility(View.GONE);
        mediaScroll.setVisibility(View.GONE);
        // With no media, the grid, the single-image layout and the scroll view all stay hidden.
        if(details.media != null && details.media.size() > 0) {
            mediaGrid.setVisibility(View.VISIBLE);
            mediaOnlyLayout.setVisibility(View.VISIBLE);
            int size = details.media.size();

            for (int i=0; i<size; i++) {
                ItemMediaData data = (ItemMediaData) details.media.get(i);
                String imageUrl = data.url;
                if (i == 0) {
                    if (size == 1) {
                        mediaImage2.setOnClickListener(mediaClickListener);
                        mediaImage2.setTag(R.string.tag_item_data, null);
                        mediaImage2.setTag(R.string.tag_item_details, details);
                        mediaImage2.setTag(R.string.tag_image_index, 0);
                        mediaImage2.setVisibility(View.VISIBLE);
                        mediaImage1.setVisibility(View.GONE);
                        mediaScroll.setVisibility(View.GONE);

                        Glide.with(getActivity())
                                .load(imageUrl)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                .into(mediaImage2);
                    } else {
                        mediaImage1.setOnClickListener(mediaClickListener);
                        mediaImage1.setTag(R.string.tag_item_data, null);
                        mediaImage1.setTag(R.string.tag_item_details, details);
                        mediaImage1.setTag(R.string.tag_image_index, 0);
                        mediaScroll.setVisibility(View.VISIBLE);
                        mediaImage1.setVisibility(View.VISIBLE);
                        mediaImage2.setVisibility(View.GONE);
                        Glide.with(getActivity())
                                .load(imageUrl)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                .into(mediaImage1);
                    }
                }

                if (i == 1) {
                    mediaImage3.setOnClickListener(mediaClickListener);
                    mediaImage3.setTag(R.string.tag_item_data, null);
                    mediaImage3.setTag(R.string.tag_item_details, details);
                    mediaImage3.setTag(R.string.tag_image_index, 1);
                    mediaImage3.setVisibility(View.VISIBLE);

                    Glide.with(getActivity())
                            .load(imageUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .into(mediaImage3);
                }

                if (i == 2) {
                    mediaImage4.setOnClickListener(mediaClickListener);
                    mediaImage4.setTag(R.string.tag_item_data, null);
                    mediaImage4.setTag(R.string.tag_item_details, details);
                    mediaImage4.setTag(R.string.tag_image_index, 2);
                    mediaImage4.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .into(mediaImage4);
                }

                if (i == 3) {
                    mediaImage5.setOnClickListener(mediaClickListener);
                    mediaImage5.setTag(R.string.tag_item_data, null);
                    mediaImage5.setTag(R.string.tag_item_details, details);
                    mediaImage5.setTag(R.string.tag_image_index, 3);
                    mediaImage5.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .into(mediaImage5);
                }

                if (i == 4) {
                    mediaImage6.setOnClickListener(mediaClickListener);
                    mediaImage6.setTag(R.string.tag_item_data, null);
                    mediaImage6.setTag(R.string.tag_item_details, details);
                    mediaImage6.setTag(R.string.tag_image_index, 4);
                    mediaImage6.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .into(mediaImage6);
                }
            }
        }
    }

    /**
     * Clears and hides all five tag views, then fills them from the tags text split on "!!!".
     * Empty, "none" and "null" entries stay hidden, and entries past the fifth are ignored. For
     * example, "a!!!none!!!b" shows "a" in the first slot and "b" in the third.
     */
    private void bindTags() {
        TextView tag1 = rootView.findViewById(R.id.firsttag);
        tag1.setText("");
        tag1.setVisibility(View.GONE);

        TextView tag2 = rootView.findViewById(R.id.secondtag);
        tag2.setText("");
        tag2.setVisibility(View.GONE);

        TextView tag3 = rootView.findViewById(R.id.thirdtag);
        tag3.setText("");
        tag3.setVisibility(View.GONE);

        TextView tag4 = rootView.findViewById(R.id.fourthtag);
        tag4.setText("");
        tag4.setVisibility(View.GONE);

        TextView tag5 = rootView.findViewById(R.id.fifthtag);
        tag5.setText("");
        tag5.setVisibility(View.GONE);

        if(details.tags != null && details.tags.length() > 0) {
            String[] tags = details.tags.split("!!!");
            for (int i = 0; i < tags.length; i++) {
                if(i == 0 && tags[0].length() > 0 && !tags[0].contentEquals("none") && !tags[0].contentEquals("null")) {
                    tag1.setText(tags[0]);
                    tag1.setLinkTextColor(AppConfig.getInstance().getLinkColor());
                    tag1.setVisibility(View.VISIBLE);
                }

                if(i == 1 && tags[1].length() > 0 && !tags[1].contentEquals("none") && !tags[1].contentEquals("null")) {
                    tag2.setText(tags[1]);
                    tag2.setLinkTextColor(AppConfig.getInstance().getLinkColor());
                    tag2.setVisibility(View.VISIBLE);
                }

                if(i == 2 && tags[2].length() > 0 && !tags[2].contentEquals("none") && !tags[2].contentEquals("null")) {
                    tag3.setText(tags[2]);
                    tag3.setLinkTextColor(AppConfig.getInstance().getLinkColor());
                    tag3.setVisibility(View.VISIBLE);
                }

                if(i == 3 && tags[3].length() > 0 && !tags[3].contentEquals("none") && !tags[3].contentEquals("null")) {
                    tag4.setText(tags[3]);
                    tag4.setLinkTextColor(AppConfig.getInstance().getLinkColor());
                    tag4.setVisibility(View.VISIBLE);
                }

                if(i == 4 && tags[4].length() > 0 && !tags[4].contentEquals("none") && !tags[4].contentEquals("null")) {
                    tag5.setText(tags[4]);
                    tag5.setLinkTextColor(AppConfig.getInstance().getLinkColor());
                    tag5.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResult(final int requestType, boolean success, final ForumStats stats, ArrayList reqList) {

        // Only feed and comment results touch the images; an empty or null list clears them.
        if(requestType == CommunityRequest.REQUEST_FEED || requestType == CommunityRequest.REQUEST_COMMENTS) {
            if (reqList != null && reqList.size() > 0) {
                imageAdapter.setImages(reqList);
            } else {
                imageAdapter.clear();
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the progress views without binding anything.
     */
    private void hideLoading() {
        ProgressBar progress = rootView.findViewById(R.id.progressbar);
        if (progress != null) {
            setLoadingVisible(false);
            progress.setVisibility(View.GONE);
        }
    }

    // Flashes the given text view once
    private void animateTextView(TextView nameTextView) {
        // Plays the same flash as the like button, forward and back once.
        Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.flashwhite);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);

        nameTextView.startAnimation(animation);
    }

    /**
     * Updates the UI for the list's loadState. 0 stops the spinner and shows the retry button. 1
     * stops the pull-to-refresh spinner and turns the end footer on, and 2 turns the end footer
     * off.
     */
    public void updateRefreshState() {
        if (list.loadState == 0) {
            ProgressBar progress = rootView.findViewById(R.id.progressbar);
            if (progress != null) {
                setLoadingVisible(false);
                progress.setVisibility(View.GONE);
            }
            ImageButton retryButton = rootView.findViewById(R.id.retrybutton);
            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(retryClickListener);
            }
        } else if (list.loadState == 1) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (feedAdapter != null) {
                feedAdapter.setEndFooter(true);
            }
        } else if (list.loadState == 2) {
            if (feedAdapter != null) {
                feedAdapter.setEndFooter(false);
            }
        }
    }

    /**
     * Does nothing until onCreateView has found the progress container.
     */
    private void setLoadingVisible(boolean visible) {
        if(progressContainer != null) {
            progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(DataLoader loader) {

    }


    /**
     * The loader's result is cast to ItemDataList before it is handled.
     */
    @Override
    public void onLoadFinished(final DataLoader loader, final Object arg1) {
        onListLoaded(loader, (ItemDataList) arg1);
    }

    /**
     * Clears loading first, so scrolling can request the next page again. Then it clears the
     * adapter's pending and loading state. A null result or an already finished list only updates
     * the refresh state. An empty result is bound but does not replace the current list. Any other
     * result becomes the list and is stored in the retained fragment, so a recreated view starts
     * from it.
     */
    public void onListLoaded(DataLoader loader, ItemDataList list) {
        loading = false;

        if (feedAdapter != null) {
            feedAdapter.clearPending();
        }
        if(feedAdapter != null) {
            feedAdapter.clearLoading();
        }
        if (list == null) {
            updateRefreshState();
            return;
        }

        // This tests the current list, not the one just delivered.
        if(this.list.finished) {
            updateRefreshState();
            return;
        }

        if(swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        // Empty results are bound for display, but this.list and the retained copy stay unchanged.
        if (list.items == null || list.items.size() == 0) {
            hideLoading();
            bindList(list);
            return;
        } else {
            ItemData existing = (ItemData) list.items.get(0);
        }

        this.list = list;

        RetainedFragment dataFragment = RetainedFragment.getOrCreate(
                getFragmentManager(), retainTag);
        dataFragment.details = this.list;

        bindList(list);
    }

    /**
     * How much to reset depends on loadState. At 0, the spinner returns and the retry button hides
     * before the first page reloads. At 1, the first page reloads with the loading footer on. At
     * 2, the same page load is restarted with the footer off.
     */
    public void reloadFeed() {
        if(list.loadState == 0) {
            ProgressBar progress = rootView.findViewById(R.id.progressbar);
            if (progress != null) {
                setLoadingVisible(true);
                progress.setVisibility(View.VISIBLE);
            }

            ImageButton retryButton = rootView.findViewById(R.id.retrybutton);
            if (retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }

            list.offset = 0;
            list.loadState = 0;
            list.lastTimestamp = 0;
            list.items.clear();
            loading = true;
            getLoaderManager().restartLoader(this.list.groupId, null, this);
        } else if(list.loadState == 1) {
            list.offset = 0;
            list.loadState = 1;
            list.lastTimestamp = 0;
            list.items.clear();
            feedAdapter.clearLoading();
            feedAdapter.setLoadingFooter(true);
            loading = true;
            getLoaderManager().restartLoader(this.list.groupId, null, this);
        } else if(list.loadState == 2) {
            feedAdapter.clearLoading();
            feedAdapter.setLoadingFooter(false);
            list.loadState = 2;
            loading = true;
            getLoaderManager().restartLoader(this.list.groupId, null, this);
        }
    }

    /**
     * Builds a PostListLoader over the shared list. For user-activity lists, the query argument is
     * parsed as the requested user id; otherwise the id stays 0. "resetloadednumber" zeroes
     * loadedCount for user-activity and search lists.
     */
    @Override
    public DataLoader onCreateLoader(int arg0, Bundle bundle) {
        int requestedUserId = 0;

        if(list.contentType == PostListLoader.USER_ACTIVITY_TYPE) {
            // A null query becomes the text "null" here, and parseInt then throws
            // NumberFormatException, as it does for any non-numeric query.
            String userIdString = "" + getArguments().getString("query");
            requestedUserId = Integer.parseInt(userIdString);
            if(bundle != null && bundle.getBoolean("resetloadednumber")) {
                list.loadedCount = 0;
            }
        } else if(list.contentType == PostListLoader.SEARCH_TYPE) {
            if(bundle != null && bundle.getBoolean("resetloadednumber")) {
                list.loadedCount = 0;
            }
        }

        loader = new PostListLoader(getActivity().getApplicationContext(), list, this, list.contentType, statsHelper, list.query, requestedUserId);

        return loader;

    }

    /**
     * Stops any sound still playing and resets the player so it accepts a new data source. It
     * plays the raw sound at volume 0.1 on both channels, preparing synchronously. Any failure is
     * logged, and no sound plays.
     */
    public void playSound() {
        int audioResId = R.raw.ding_copy;
        AssetFileDescriptor afd;

        try {
            afd = getResources().openRawResourceFd(audioResId);
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();

            float fv = 0.1f;
            mediaPlayer.setVolume(fv, fv);
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());

            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);

            mediaPlayer.start();

        } catch (Exception e) {
            Log.e("", "Media Player Error", e);
        }

    }

    /**
     * Sends a view event for the item with its play position and play count, using the list's
     * credentials and stream id.
     */
    public void sendItemEvent(ItemData item, int playingPosition, int playCount) {

        CommunityRequest request = new CommunityRequest();
        request.apiKey = list.apiKey;
        request.apiSecret = list.apiSecret;
        request.appId = list.appId;
        request.streamId = list.streamId;

        request.itemId = "" + item.id;
        request.playPosition = playingPosition;
        request.playCount = playCount;
        request.action = CommunityRequest.ACTION_VIEW;

        RequestSender sender = new RequestSender(null, getActivity(), null);
        sender.send(request);
    }

    /**
     * Add the item to the list and scroll to the top
     * @param item item to add
     */
    public void addPost(ItemData item) {
        // After the item is added, the list is notified and scrolled to position 0. Failures are
        // printed and the list is left as it was.
        if (feedAdapter != null) {
            try {
                feedAdapter.addItem(item);
                feedAdapter.notifyChanged();
                recyclerView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the progress dialog, tolerating a saved state. On success, a profile host reloads
     * its list and reselects the deleted post's group. A delete started from the detail screen
     * finishes with RESULT_OK and the group id, which the list screen handles in
     * reloadAfterResult. A failure shows a toast.
     */
    @Override
    public void onDeleteFinished(boolean success) {
        try {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismiss progress", e);
            ErrorReporter.report(e);
        }

        if (success) {
            Activity activity = getActivity();
            // Stops here when the fragment is no longer attached, so nothing is reloaded or
            // finished.
            if(activity == null) return;
            if (activity instanceof UserProfileActivity) {
                list.offset = 0;
                list.cursor = "0";
                list.loadState = 1;
                list.lastTimestamp = 0;
                list.items.clear();
                loading = true;

                Bundle bundle = new Bundle();
                bundle.putBoolean("resetloadednumber", true);
                getLoaderManager().restartLoader(this.list.groupId, bundle, this);
                UserProfileActivity profileActivity = (UserProfileActivity) activity;
                profileActivity.resetList();
                profileActivity.selectGroup(parentGroupId);

            }
            if(groupChanged) {
                groupChanged = false;
                Intent intent = new Intent();
                intent.putExtra("groupid", parentGroupId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            }
        } else {
            Toast.makeText(getContext(),  getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the media of the given item onto the thread's root item and returns that item as
     * changed. The list then replaces it through the REQUEST_VIEW_ITEM path; nothing happens
     * outside detail mode.
     */
    public void setChangedResult(ItemData item) {
        if (this.item != null) {
            Intent nrData = new Intent();
            this.item.changed = true;
            this.item.mediaItems = item.mediaItems;
            nrData.putExtra("changeddata", this.item);
            getActivity().setResult(Activity.RESULT_FIRST_USER, nrData);
        }
    }

    /**
     * Sends the report chosen in ReportDialog and confirms it with a toast. Spam and other reports
     * send the item id, while abuse and nudity reports send the user id. An abuse report also
     * blocks the user.
     */
    public void onReportAction(int type, int itemId, int userId) {

        if (type == ReportDialog.TYPE_SPAM) {
            CommunityRequest request = new CommunityRequest();
            request.apiKey = list.apiKey;
            request.apiSecret = list.apiSecret;
            request.appId = list.appId;
            request.itemId = "" + itemId;

            request.action = CommunityRequest.ACTION_REPORT_SPAM;
            RequestSender sender = new RequestSender(null, getActivity(), null);
            sender.send(request);
            ToastHelper.makeText(getActivity(), R.string.spam_reported, Toast.LENGTH_SHORT).show();

        } else if (type == ReportDialog.TYPE_ABUSE) {
            CommunityRequest request = new CommunityRequest();

            request.action = CommunityRequest.ACTION_BLOCK_USER;
            request.apiKey = list.apiKey;
            request.apiSecret = list.apiSecret;
            request.appId = list.appId;
            request.userId = userId;
            RequestSender sender = new RequestSender(null, getActivity(), null);
            sender.send(request);

            // Adds the user to the stored block list only once, so repeated reports do not add the
            // same id twice.
            List<Integer> blockIds = AppConfig.getInstance().getBlockedIds();
            if (!blockIds.contains(userId)) {
                blockIds.add(userId);
                AppConfig.getInstance().saveBlockedIds(blockIds);
            }

            ToastHelper.makeText(getActivity(), R.string.user_blocked, Toast.LENGTH_SHORT).show();

        } else if (type == ReportDialog.TYPE_NUDITY) {
            CommunityRequest request = new CommunityRequest();

            request.action = CommunityRequest.ACTION_REPORT_NUDITY;
            request.apiKey = list.apiKey;
            request.apiSecret = list.apiSecret;
            request.appId = list.appId;
            request.userId = userId;
            RequestSender sender = new RequestSender(null, getActivity(), null);
            sender.send(request);
            ToastHelper.makeText(getActivity(), R.string.nudity_reported, Toast.LENGTH_LONG).show();
        } else if (type == ReportDialog.TYPE_OTHER) {
            CommunityRequest request = new CommunityRequest();
            request.apiKey = list.apiKey;
            request.apiSecret = list.apiSecret;
            request.appId = list.appId;
            request.itemId = "" + itemId;

            request.action = CommunityRequest.ACTION_REPORT_OTHER;
            RequestSender sender = new RequestSender(null, getActivity(), null);
            sender.send(request);
            ToastHelper.makeText(getActivity(), R.string.report_sent, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the picked menu action to a report type and shows one ReportDialog. An unknown action
     * leaves the type at 0 and shows nothing. A dialog already under the "ReportDialog" tag is not
     * shown again.
     */
    public void showReportOrBlockDialog(ItemData item, int action) {
        int type = 0;
        if (action == R.id.reply_action) {
            type = ReportDialog.TYPE_SPAM;
        } else if (action == R.id.block_action) {
            type = ReportDialog.TYPE_ABUSE;
        } else if (action == R.id.noudity_action) {
            type = ReportDialog.TYPE_NUDITY;
        } else if (action == R.id.other_action) {
            type = ReportDialog.TYPE_OTHER;
        }

        ReportDialog reportDialog = (ReportDialog) getChildFragmentManager().findFragmentByTag("ReportDialog");
        if (reportDialog == null && type > 0) {
            try {
                // Failures while creating or showing the dialog are logged and reported, and no
                // dialog appears.
                reportDialog = ReportDialog.newInstance(type, item.userName, item.userId, item.id);
                reportDialog.show(getChildFragmentManager(), "ReportDialog");
            } catch (Exception e) {
                Log.e("postRated", "showReportOrBlockDialog err", e);
                ErrorReporter.report(e);
            }
        }
    }


}
