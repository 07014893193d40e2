/*
 * Shows either a scrollable list of community posts or the detail screen of one post, chosen by
 * the "isdetail" argument and kept in dataList.selected. Paging state and the API credentials live
 * in an ItemDataList stored in a CommunityRetainedFragment under retainTag, so a recreated
 * fragment picks up the same list. onCreateView builds that list and the views, onActivityCreated
 * creates the CommunityAdapter and starts the PostListLoader keyed by dataList.parentId, and
 * onLoadFinished binds each result. Clicks open other activities with request codes that
 * onActivityResult later matches to resume a pending action after login, update one item or reload
 * the list. Likes, reports and deletions go out through CommunityUpdater and PostDeleter, and
 * dataList.total records which kind of load is running.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import app.feed.ActionRequest;
import com.zenrelix.common.FavoritesStore;
import app.feed.AppPrefs;
import app.period.ui.ErrorReporter;
import app.feed.HtmlUtils;
import app.ui.ProgressDialogFragment;
import app.feed.TextFormatter;
import app.news.ItemDataAdapter;
import app.news.NewsLoader;
import app.news.PagingState;
import app.news.R;
import period.ToastHelper;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelix.common.CommunityUpdater;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemDetails;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.LoginActivity;
import com.zenrelix.common.ShareActivity;
import com.zenrelix.news.ArticleLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the loader callbacks, it receives ArticleLoader results in onResult, which fill
 * listAdapter, and PostDeleter outcomes in onDeleted.
 */
public class CommunityFragment extends Fragment implements LoaderManager.LoaderCallbacks<ItemDataList>, 
		ArticleLoader.ResultListener, PostDeleter.DeleteListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult compares them in an if/else chain
	 * together with LoginActivity.signInRequestCode, so two equal codes would route to whichever
	 * branch comes first.
	 */
	static public int REQUEST_DETAIL = 999, 
			REQUEST_CREATE_POST = 997, 
			REQUEST_INVITE = 996, 
			REQUEST_PROFILE = 995;

	/**
	 * Number of body characters shown before the "more" link: a 750-character body shows its first
	 * 600 characters plus the link, while a body of 600 or fewer is shown whole because the checks
	 * use a strict greater-than.
	 */
	int maxPreviewLength = 600;

	public static String TAG = "MainFragment";
	RecyclerView recyclerView;
	CommunityAdapter adapter;
    ItemDataAdapter listAdapter;
	ItemData itemData;
	public boolean userScrolled = true;
	boolean reloadPending = false;
	/**
	 * Keeps the scroll listener from starting a second page load; the code sets it true before
	 * each initLoader or restartLoader call and onLoadFinished clears it.
	 */
	public boolean isLoading = false;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Values for pendingAction, which remembers what to resume after a login started by
	 * createPostOrLogin or reportOrLogin; 0 means nothing was requested.
	 */
	int ACTION_CREATE_POST = 1, ACTION_REPORT = 2;
	int pendingAction = 0;
	/**
	 * The list row view whose report was tapped while logged out; it stays null when the report
	 * came from the detail report button, and onActivityResult then reports itemData instead.
	 */
	View pendingView;
	/**
	 * The list delete button that handleItemAction tints as confirmed; onConfirmReport and
	 * onCancelReport put its normal tint back once the dialog is answered.
	 */
	ImageButton pendingDeleteButton;
	ProgressDialogFragment progressDialog;

	/**
	 * Both the loader input and the page state. Its fields are reused: url holds the API key,
	 * thumbnailUrl the API secret, count the application id, parentId the group id and loader id,
	 * tag the query, level the mode, selected the detail flag, and total the kind of load in
	 * progress.
	 */
	ItemDataList dataList;
    /**
     * Post details for detail mode, taken from the arguments on first creation or from the
     * retained fragment afterwards; list mode does not set it.
     */
    ItemDetails details;

	FloatingActionButton likeButton;
	FloatingActionButton reportButton;
	FloatingActionButton deleteButton;

	/**
	 * Created in onCreateView only for poll detail layouts (item type 1), where it lays out the
	 * options.
	 */
	PollCardRenderer attachmentHelper;

	/**
	 * Set at the end of onCreateView; setupHeader, bindList, refreshByMode, updateEmptyState and
	 * hideProgress all look up views through it, so they must not run before onCreateView returns.
	 */
	View rootView = null;
	PostListLoader loader = null;
	/**
	 * The first bindList attaches the adapter to the RecyclerView; later calls only notify it of
	 * the changed data.
	 */
	boolean adapterSet = false;
	View progressContainer;
	MediaPlayer mediaPlayer;
	
	/**
	 * Stays -1 unless the fragment came from newTabInstance; onActivityCreated uses its parity to
	 * decide whether the adapter shows links.
	 */
	int tabPosition = -1;
	/**
	 * Group of the post being deleted; onDeleted passes it to UserProfileActivity or returns it as
	 * the "groupid" extra.
	 */
	int resultGroupId = -1;
	/**
	 * True only while a delete started from the detail delete button is pending, so that a
	 * successful onDeleted finishes the host activity with RESULT_OK.
	 */
	boolean finishOnResult = false;
	TextView noticeText;
	FavoritesStore tracker;

	/**
	 * Key of the retained fragment, worked out in onCreateView and used again in onLoadFinished to
	 * store each newly loaded list.
	 */
	String retainTag;

	/**
	 * Maps the clicked row to its adapter position and opens the detail screen, using the parent
	 * post for rows that have one. Clicks are ignored in detail mode, and a row with no position
	 * (-1) makes items.get throw, which the catch only logs.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = recyclerView.getChildAdapterPosition(v);
				ItemData data = adapter.items.get(position);
				if (data != null && !dataList.selected) {
					if (data.parentPost != null) {
						openDetail(data.parentPost, false);
					} else {
						openDetail(data, false);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "listItemClicked", ex);
			}
		}
	};
	/**
	 * Launches the app invite flow only when Play services report SUCCESS; otherwise the click
	 * does nothing and shows no message.
	 */
	View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext())
						== ConnectionResult.SUCCESS) {
					Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invite_title))
							.setMessage(getString(R.string.invite_message)).build();
					startActivityForResult(intent, REQUEST_INVITE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "Invite Clicked", ex);
			}
		}
	};
	View.OnClickListener backClickListener = (View v) -> closeActivity(v);
	View.OnClickListener reloadClickListener = (View v) -> onReloadClick(v);
	View.OnClickListener dismissClickListener = (View v) -> hideView(v);
	View.OnClickListener createPostClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			createPostOrLogin();
		}
	};
	/**
	 * Detail screen FAB handler. A like updates liked, the count, the stored checked flag, the
	 * icon and the server right away, while an unlike also needs likes above 0. Either way the
	 * item is then marked changed and returned as RESULT_FIRST_USER, which the list screen applies
	 * through adapter.updateItem in onActivityResult.
	 */
	View.OnClickListener detailActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.like_button) {
                playTapSound();
				if (itemData.liked == false) {
					itemData.liked = true;
					itemData.likes++;
					AppPrefs.getInstance().setPostChecked(itemData.id, true);
					likeButton.setImageResource(R.drawable.ico_like_active);
					likeButton.setColorFilter(getResources().getColor(R.color.like_color_active),
							PorterDuff.Mode.SRC_IN);
					trackLikeAction(itemData, ActionRequest.ACTION_LIKE);
				} else if (itemData.liked == true && itemData.likes > 0) {
					itemData.liked = false;
					itemData.likes--;
					likeButton.setImageResource(R.drawable.ico_like_inactive);
					likeButton.setColorFilter(getResources().getColor(R.color.like_color_inactive),
							PorterDuff.Mode.SRC_IN);
                    AppPrefs.getInstance().removeCheckedPost(itemData.id);
                    trackLikeAction(itemData, ActionRequest.ACTION_UNLIKE);
				}

                Intent intent = new Intent();
                itemData.changed = true;
                intent.putExtra("changeddata", itemData);
                getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
			} else if (v.getId() == R.id.report_button) {
				reportOrLogin(null, itemData);
			} else if (v.getId() == R.id.delete_button) {
				// finishOnResult makes onDeleted close this detail activity after a successful
				// delete and return resultGroupId to the caller.
				finishOnResult = true;
				showConfirmDialog(itemData, true);
				resultGroupId = itemData.groupId;
			}
		}
	};
	/**
	 * Opens the author's profile, with the author taken from the view's ItemData tag. The click is
	 * ignored when the host already is a UserProfileActivity, and so is any view whose tag is not
	 * an ItemData.
	 */
	View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            FragmentActivity a = getActivity();
            if(a != null && a instanceof UserProfileActivity) {
                return;
            }

			if(v != null && v.getTag() instanceof ItemData) {
				ItemData data = (ItemData) v.getTag();
                Intent openIntent = new Intent(getActivity(), UserProfileActivity.class);
                openIntent.putExtra("apikey", dataList.url);
                openIntent.putExtra("apisecret", dataList.thumbnailUrl);
                openIntent.putExtra("appid", dataList.count);
                openIntent.putExtra("userid", data.userId);
                openIntent.putExtra("username", data.userName);
                openIntent.putExtra("userthumb", data.userThumb);
                startActivityForResult(openIntent, REQUEST_PROFILE);
			}
		}
	};
	View.OnClickListener itemActionClickListener = (View v) -> handleItemAction(v);
	/**
	 * Reads the three tags that setupMediaThumbnails sets on each thumbnail. An item tag takes
	 * precedence over the details tag, and the index tells ImageViewActivity which image to show
	 * first.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ItemData data = (ItemData)v.getTag(R.string.bind_tag_stream_item);
			ItemDetails details = (ItemDetails)v.getTag(R.string.bind_tag_stream_itemdetails);
			int index = (Integer)v.getTag(R.string.bind_tag_stream_itemindex);

			Intent intent = new Intent(getActivity(), ImageViewActivity.class);
			Bundle b = new Bundle();
			if(data != null) {
				b.putParcelable("itemdata", data);
			} else if(details != null) {
                b.putParcelable("itemdetails", details);
            }
			b.putInt("index", index);
			intent.putExtras(b);

			startActivity(intent);


		}
	};

	View.OnClickListener expandTextClickListener = (View v) -> toggleTextExpand(v);


	/**
	 * A stored user id above 0 counts as logged in. Otherwise the action is remembered and the
	 * login screen opens; on RESULT_FIRST_USER from login, onActivityResult calls openCreatePost.
	 */
	private void createPostOrLogin() {
		if (AppPrefs.getInstance().getUserId() > 0) {
			openCreatePost();
		} else {
			pendingAction = ACTION_CREATE_POST;
			openLogin();
		}
	}
	
	/**
	 * With a view, the report concerns a list row and goes through reportSpam. Without one it
	 * concerns nid from the detail screen and opens the choice dialog directly.
	 */
	private void reportOrLogin(View v, ItemData nid) {
		if (AppPrefs.getInstance().getUserId() > 0) {
			if (v != null) {
				reportSpam(v);
			} else {
				showReportDialog(nid, false);
			}

		} else {
			// Remember the view so the report can continue after logging in
			pendingAction = ACTION_REPORT;
			pendingView = v;
			openLogin();
		}

	}
	
	/**
	 * Sends a PostDeleter request built from the list credentials, the current user and the post
	 * id, then shows a progress dialog that onDeleted dismisses. If the fragment state is already
	 * saved, show throws IllegalStateException; the deletion still runs and no dialog appears.
	 */
	private void submitReport(int postId) {
		DeletePostParams params = new DeletePostParams();
		params.apiKey = dataList.url;
		params.apiSecret = dataList.thumbnailUrl;
		params.applicationId = dataList.count;
		params.userId = AppPrefs.getInstance().getUserId();
		params.postId = postId;

		PostDeleter deleter = new PostDeleter(this, getActivity());
		deleter.deletePost(params);
		progressDialog = ProgressDialogFragment.newInstance(R.string.sending_title, R.string.sending, true);
		if(progressDialog != null) {
			try {
				progressDialog.show(getFragmentManager(), "");
			} catch (IllegalStateException ex) {
				// Ignored, the fragment state was already saved
			}
		} else {
			Log.d("Progress is null", "");
		}
	}
	
	/**
	 * Passes the group context to the composer. "parentpost" receives dataList.iconResId, which
	 * holds details.articleId in detail mode and the "parentpost" argument in list mode.
	 */
	private void openCreatePost() {
		Intent createPostIntent = new Intent(getActivity(), CreatePostActivity.class);
		Bundle data = new Bundle();
		data.putInt("groupid", dataList.parentId);
		data.putString("groupname", dataList.title);
		data.putString("apikey", dataList.url);
		data.putString("apisecret", dataList.thumbnailUrl);
		data.putInt("appid", dataList.count);
		data.putInt("parentpost", dataList.iconResId);
		createPostIntent.putExtras(data);
		startActivityForResult(createPostIntent, REQUEST_CREATE_POST);
	}

	private void closeActivity(View v) {
		if (v.getId() == R.id.close_button) {
			getActivity().finish();
		}
	}

	private void onReloadClick(View view) {
		refreshByMode();
	}

	private static void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * A click always passes clicked=true, so toggleExpandedText flips between the short and full
	 * forms.
	 */
	private void toggleTextExpand(View view) {
		TextView textView = (TextView)view;
		toggleExpandedText(textView, true);
	}

    /**
     * Dispatches a row button by view id, reading the item from the R.id.stream_item tag. For a
     * like only the liked flag changes here; the count and icon change in LikeAnimationListener
     * once the bounce ends, and an unlike requires likes above 0.
     */
    private void handleItemAction(View v) {
        if (v.getId() == R.id.item_like_button) {
            playTapSound();
            ItemData data = (ItemData) v.getTag(R.id.stream_item);
            CommentViewHolder holder = (CommentViewHolder) v.getTag(R.id.bind_tag_holder);
            if (data.liked == false) {
                data.liked = true;
                AppPrefs.getInstance().setPostChecked(data.id, true);
                animateLikeButton((ImageButton) v, data);
                trackLikeAction(data, ActionRequest.ACTION_LIKE);
            } else if (data.liked == true && data.likes > 0) {
                data.liked = false;
                AppPrefs.getInstance().removeCheckedPost(data.id);
                animateLikeButton((ImageButton) v, data);
                trackLikeAction(data, ActionRequest.ACTION_UNLIKE);
            }


        } else if (v.getId() == R.id.thread_open_button) {
            ItemData data = (ItemData) v.getTag(R.id.stream_item);
            openDetail(data, true);
        } else if(v.getId() == R.id.item_share) {
			ItemData data = (ItemData) v.getTag(R.id.stream_item);
			openShare(data, true);
		} else if(v.getId() == R.id.item_report_button || v.getId() == R.id.moreButton) {
			reportOrLogin(v, null);
		} else if(v.getId() == R.id.item_delete_button) {
			((ImageButton)v).setColorFilter(getResources().getColor(R.color.delete_confirmed));
			pendingDeleteButton = (ImageButton)v;

			ItemData data = (ItemData) v.getTag(R.id.stream_item);
			finishOnResult = false;
			if(data != null) {
				showConfirmDialog(data, false);
				resultGroupId = data.groupId;
			}

		}
    }
	
	/**
	 * Swipe-to-refresh handler. In main or favourites mode it clears the paging fields, sets total
	 * to 1 and restarts the loader from the first page; in any other mode it only stops the
	 * spinner.
	 */
	private void onRefresh() {
		if (dataList.level == NewsLoader.MODE_MAIN || dataList.level == NewsLoader.MODE_FAVORITES) {
			dataList.sortOrder = 0;
			dataList.description = "0";
			dataList.total = 1;
			dataList.timestamp = 0;
			dataList.items.clear();
			isLoading = true;
			getLoaderManager().restartLoader(dataList.parentId, null, this);
		} else {
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}
			return;
		}

	}

	/**
	 * Restores the row button tint for list deletes before starting the request; detail deletes
	 * have no row button to restore.
	 */
	private void onConfirmReport(boolean fromDetail, ItemData data, DialogInterface dialog, int id) {
		if(!fromDetail) {
			ImageButton deleteButton = pendingDeleteButton;
			if (deleteButton != null) {
				deleteButton.setColorFilter(getResources().getColor(R.color.delete_color));
			}
		}
		submitReport(data.id);

	}

	/**
	 * Answering no restores the row button tint for list deletes and closes the dialog without
	 * sending anything.
	 */
	private void onCancelReport(boolean fromDetail, DialogInterface dialog, int id) {
		if(!fromDetail) {
			ImageButton deleteButton = pendingDeleteButton;
			if (deleteButton != null) {
				deleteButton.setColorFilter(getResources().getColor(R.color.delete_color));
			}
		}
		dialog.cancel();
	}

    /**
     * initLoader reconnects to an existing loader with the same id and only creates one when none
     * exists. It returns false in every case.
     */
    private boolean initLoader() {
        isLoading = true;
        getLoaderManager().initLoader(dataList.parentId, null, this);
        return false;
    }

    /**
     * Builds a group list fragment for one tab position. A null query makes onCreateView take the
     * group branch, and keys not set here, such as "streamid" and "contenttype", are read there
     * with the Bundle default of 0.
     */
    static public CommunityFragment newTabInstance(int parentId, String title,
                                                   int appId, int threadType, String apiKey, String apiSecret, int tab) {
		CommunityFragment fragment = new CommunityFragment();
        Bundle b = new Bundle();

        b.putInt("parentpost", threadType);
        b.putInt("groupid", parentId);
        b.putString("groupname", title);
        b.putInt("applicationid", appId);
        b.putString("apikey", apiKey);
        b.putString("apisecret", apiSecret);
        b.putString("query", null);
        b.putBoolean("isdetail", false);
        b.putInt("tabposition", tab);

        fragment.setArguments(b);
		return fragment;
	}

    /**
     * A non-empty query locks the list to the item's own group; onCreateView turns parentId -1
     * into user activity mode and any other id into search mode.
     */
    static public CommunityFragment newQueryInstance(int parentId, String title,
                                                   int appId, int threadType, String apiKey, String apiSecret, String query) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle b = new Bundle();

        b.putInt("parentpost", threadType);
        b.putInt("groupid", parentId);
        b.putString("groupname", title);
        b.putInt("applicationid", appId);
        b.putString("apikey", apiKey);
        b.putString("apisecret", apiSecret);
        b.putString("query", query);
        b.putBoolean("isdetail", false);
		fragment.setArguments(b);
        return fragment;
    }

    /**
     * A detail fragment carries only the details and the item; onCreateView copies the credentials
     * and the group from the details into dataList.
     */
    static public CommunityFragment newDetailInstance(ItemDetails details, ItemData data) {
        CommunityFragment fragment = new CommunityFragment();
        Bundle b = new Bundle();

        b.putParcelable("detail", details);
        b.putParcelable("nid", data);
        b.putBoolean("isdetail", true);

        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Clears the paging fields and reloads from the first page. In search or profile hosts it also
     * passes "resetloadednumber" so that onCreateLoader zeroes dataList.position. A returned
     * "groupid" other than -1 then either finishes the search with that group or makes the profile
     * reload its groups and record the id.
     */
    private void reloadAfterResult(Intent data) {
        dataList.sortOrder = 0;
        dataList.description = "0";
        dataList.total = 1;
        dataList.timestamp = 0;
        dataList.items.clear();
        isLoading = true;
        FragmentActivity a = getActivity();
        if (a != null && (a instanceof SearchActivity || a instanceof UserProfileActivity)) {
			Bundle b = new Bundle();
			b.putBoolean("resetloadednumber", true);
        	getLoaderManager().restartLoader(dataList.parentId, b, this);
        	if(data != null) {
        		int groupId = data.getIntExtra("groupid", -1);
        		if(groupId != -1) {
        			if(a instanceof SearchActivity) {
						SearchActivity sa = (SearchActivity)a;
						sa.finishWithGroupId(groupId);
					} else if(a instanceof UserProfileActivity) {
						UserProfileActivity pa = (UserProfileActivity)a;
						pa.loadUserGroups();
						pa.setResultGroupId(groupId);
					}
				}
			}
		} else {
			getLoaderManager().restartLoader(dataList.parentId, null, this);
		}
	}
    /**
     * Reports the item held in the row tag. fromDetail is true only in detail mode when the detail
     * item belongs to the current user, and any exception, such as a row with no item tag, is
     * logged.
     */
    private void reportSpam(View v) {
    	try {
    		ItemData data = (ItemData) v.getTag(R.id.stream_item);
    		showReportDialog(data, itemData != null && dataList != null && itemData.userId == AppPrefs.getInstance()
    				.getUserId() && dataList.selected);
    	} catch(Exception ex) {
    		Log.e(TAG, "reportSpam", ex);
    	}
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added after the state is saved, for example when
	 * it is opened from onActivityResult once a login finishes.
	 */
	private void showReportDialog(ItemData data, boolean fromDetail) {
		try {
			ChoiceDialog dialog = ChoiceDialog.newInstance(this, data, fromDetail);
			getChildFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
		} catch (Exception ex) {
			Log.e(TAG, "reportSpam", ex);
		}
    }

    /**
     * Plays the bounce once forward and once in reverse, because repeatCount 1 with REVERSE runs
     * the animation twice; the listener then updates the icon and the count.
     */
    private void animateLikeButton(final ImageButton button, ItemData data) {
        Animation anim;
        anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.like_bounce);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(1);
        LikeAnimationListener listener = new LikeAnimationListener();
        anim.setAnimationListener(listener);
        listener.setTarget(button);
        button.startAnimation(anim);
    }

    /**
     * Applies the like toggle once the bounce ends. It reads the item and the view holder from the
     * button tags, raises or lowers likes (4 becomes 5 on a like) and shows the new number. A
     * count of 0 is never lowered.
     */
    public class LikeAnimationListener implements Animation.AnimationListener {
        ImageButton button;

        public void setTarget(ImageButton v) {
            button = v;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ItemData data = (ItemData) button.getTag(R.id.stream_item);
            CommentViewHolder holder = (CommentViewHolder) button
                    .getTag(R.id.bind_tag_holder);
            if (data.liked) {
                button.setImageResource(R.drawable.ico_like_active);
				button.setColorFilter(getResources().getColor(R.color.like_color_active),
						PorterDuff.Mode.SRC_IN);
				int counter = ++data.likes;
				holder.levelText.setText("" + counter);
            } else {

				button.setImageResource(R.drawable.ico_like_inactive);
				button.setColorFilter(getResources().getColor(R.color.like_color_inactive),
						PorterDuff.Mode.SRC_IN);
				if(data.likes > 0) {
					int counter = --data.likes;
					holder.levelText.setText("" + counter);
				}
            }

            animateTextView(holder.levelText);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }


	/**
	 * With clicked false it renders the current state: the full body plus "less" when expanded,
	 * the first 600 characters plus "more" when the body is longer, and otherwise the plain body.
	 * With clicked true a long collapsed body expands and an expanded one collapses to 600
	 * characters, while a click on a body of 600 or fewer characters changes nothing.
	 */
	private void toggleExpandedText(TextView textView, boolean clicked) {
		String finalText;
		if(clicked == false && details.expanded == true) {
			String closeTag = "<font color='#586c95'>&nbsp&nbsp<u>"
					+ getResources().getString(R.string.less)
					+ "</u></font>";
			SpannableStringBuilder finalString = new SpannableStringBuilder();
			Spannable closeSpan = (Spannable) HtmlUtils.fromHtml(closeTag, null, null);
			Spannable postSpan = TextFormatter.format(getActivity(), details.body);
			finalString.append(postSpan);
			finalString.append(closeSpan);
			textView.setText(finalString);
		} else if(clicked == false && details.body.length() > maxPreviewLength) {
			String moreTag = "<font color='#586c95'>...&nbsp<u>"
					+ getResources().getString(R.string.more)
					+ "</u></font>";
			Spannable moreSpan = (Spannable) HtmlUtils.fromHtml(moreTag, null, null);

			SpannableStringBuilder finalString = new SpannableStringBuilder();
			String moreText = details.body.substring(0, maxPreviewLength) + "  ";
			Spannable postSpan = TextFormatter.format(getActivity(), moreText);
			finalString.append(postSpan);
			finalString.append(moreSpan);
			textView.setText(finalString);
		} else if(clicked == false) {
			textView.setText(TextFormatter.format(getActivity(), details.body));
		} else if(clicked == true && details.body.length() > maxPreviewLength &&
				details.expanded == false) {
			details.expanded = true;
			finalText = details.body;
			String closeTag = "<font color='#586c95'>&nbsp&nbsp<u>"
					+ getResources().getString(R.string.less)
					+ "</u></font>";
			SpannableStringBuilder finalString = new SpannableStringBuilder();
			Spannable closeSpan = (Spannable) HtmlUtils.fromHtml(closeTag, null, null);
			Spannable postSpan = TextFormatter.format(getActivity(), details.body);
			finalString.append(postSpan);
			finalString.append(closeSpan);
			textView.setText(finalString);
		} else if(details.expanded == true) {
			finalText = details.body;
			details.expanded = false;
			if(finalText.length() > maxPreviewLength) {
				String moreTag = "<font color='#586c95'>...&nbsp<u>"
						+ getResources().getString(R.string.more)
						+ "</u></font>";
				Spannable moreSpan = (Spannable) HtmlUtils.fromHtml(moreTag, null, null);

				SpannableStringBuilder finalString = new SpannableStringBuilder();
				String moreText = finalText.substring(0, maxPreviewLength);
				Spannable postSpan = TextFormatter.format(getActivity(), moreText);
				finalString.append(postSpan);
				finalString.append(moreSpan);
				textView.setText(finalString);
			}
		}

	}

	/**
	 * Fills the collapsing header of the detail screen and casts the host to SingleThreadActivity
	 * to set its toolbar. Only text posts (type 0) get a title, body, media and extra fields. A
	 * post opened from the thread button opens the composer at once.
	 */
	private void setupHeader() {
		CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) rootView
                .findViewById(R.id.toolbar_layout);

		int color = AppPrefs.getInstance().getTextColor();

		if(itemData.type == 0) {
			appBarLayout.setTitle(TextFormatter.format(getActivity(), details.title));
			appBarLayout.setCollapsedTitleTextColor(color);
		} else {
			appBarLayout.setTitle(" ");
		}
		appBarLayout.setExpandedTitleColor(color);

		Toolbar toolbar = rootView.findViewById(R.id.anim_toolbar);
		SingleThreadActivity a = (SingleThreadActivity) getActivity();

		a.setSupportActionBar(toolbar);

		ImageButton backButton = rootView.findViewById(R.id.close_button);
		if(backButton != null) {
			backButton.setColorFilter(color);
			backButton.setOnClickListener(backClickListener);
		}

		final ImageView red = (ImageView) rootView.findViewById
				(R.id.imageview);
		if (red != null) {

			// Loads the author picture with Glide and turns the decoded bitmap into a circular
			// drawable before setting it; errors during that step go to ErrorReporter.
			com.bumptech.glide.Glide.with(getActivity()).asBitmap().load
                    (details.userThumb).centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).into(new BitmapImageViewTarget(red) {
				@Override
				protected void setResource(Bitmap resource) {
					try {
						RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getActivity
								().getResources(), resource);
						drawable.setCircular(true);
						red.setImageDrawable(drawable);
					} catch(Exception ex) {
						ErrorReporter.report(ex);
					}
				}
			});

		}

		TextView name = rootView.findViewById(R.id.time);
		if (name != null) {
			name.setText(details.userName);
			name.setTextColor(color);

		}

		if(itemData.type == 0) {

			TextView textView = rootView.findViewById(R.id.text);
			textView.setTextColor(color);
			textView.setOnClickListener(expandTextClickListener);
			toggleExpandedText(textView, false);

			setupMediaThumbnails();
			setupExtraFields();

		}

		final TextView date = rootView.findViewById(R.id.text_date);
		if (date != null) {
			date.setTextColor(color);

			try {
				// details.date must be epoch milliseconds. The text has minute resolution and
				// switches to an absolute date past one week, and a date that does not parse
				// leaves the view unchanged.
				long dateTime = Long.parseLong(details.date);
				String dateString = (String) DateUtils.getRelativeDateTimeString
						(getActivity(), dateTime, DateUtils.MINUTE_IN_MILLIS,
								DateUtils.WEEK_IN_MILLIS, 0);
				date.setText(dateString);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		// commentClicked is set when the detail screen was opened from a row's thread button, so
		// the composer, or login first, opens right away.
		if (details.commentClicked == true) {
			createPostOrLogin();
		}

		if(itemData.type != 0) {
			TextView subject = rootView.findViewById(R.id.main_post_title);
			if(subject != null) {
				subject.setTextColor(color);
			}

			if(itemData.type == 1) {
				TextView option0 = rootView.findViewById(R.id.option0_title);
				TextView option1 = rootView.findViewById(R.id.option1_title);
				TextView option2 = rootView.findViewById(R.id.option2_title);

				// The option titles are recoloured only when option0 and option1 exist and option2
				// does not, which is the case in the two-option layout.
				if(option0 != null && option1 != null && option2 == null) {
					option0.setTextColor(color);
					option1.setTextColor(color);
				}
			}
		}


	}

	/**
	 * Hides and clears all six image views and their containers first, so media from an earlier
	 * bind never stays visible. One media item goes to the single large view; several fill the
	 * horizontal strip, up to five thumbnails, and items past index 4 are ignored. Each view is
	 * tagged with the details and its index for imageClickListener.
	 */
	private void setupMediaThumbnails() {
		HorizontalScrollView scrollView = rootView.findViewById(R.id
                .media_container_scrollview);
		LinearLayout container = rootView.findViewById(R.id.media_container);
		FrameLayout frameLayout = rootView.findViewById(R.id.media_frame_container);
		ImageView single = rootView.findViewById(R.id.renderer_media_view_single);
		ImageView attachment1 = rootView.findViewById(R.id.renderer_media_view_1);
        ImageView attachment2 = rootView.findViewById(R.id.renderer_media_view_2);
        ImageView attachment3 = rootView.findViewById(R.id.renderer_media_view_3);
		ImageView attachment4 = rootView.findViewById(R.id.renderer_media_view_4);
		ImageView attachment5 = rootView.findViewById(R.id.renderer_media_view_5);

		attachment1.setVisibility(View.GONE);
        attachment1.setImageDrawable(null);

		single.setVisibility(View.GONE);
		single.setImageDrawable(null);

        attachment2.setVisibility(View.GONE);
        attachment2.setImageDrawable(null);

        attachment3.setVisibility(View.GONE);
        attachment3.setImageDrawable(null);

		attachment4.setVisibility(View.GONE);
		attachment4.setImageDrawable(null);

		attachment5.setVisibility(View.GONE);
		attachment5.setImageDrawable(null);

		container.setVisibility(View.GONE);
		frameLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        ArrayList<ItemMediaData> medias = details.media;

		if(medias != null && medias.size() > 0) {
            container.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
            int count = details.media.size();
            for(int index = 0; index < count; index++) {
                String imageUrl = details.media.get(index).thumbPath;
                if(index == 0) {
                	if(count == 1) {
                        single.setOnClickListener(imageClickListener);
                        single.setTag(R.string.bind_tag_stream_item, null);
						single.setTag(R.string.bind_tag_stream_itemdetails, details);
                        single.setTag(R.string.bind_tag_stream_itemindex, 0);
                        single.setVisibility(View.VISIBLE);
                        attachment1.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
						com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
								.into(single);
                    } else {
                        attachment1.setOnClickListener(imageClickListener);
                        attachment1.setTag(R.string.bind_tag_stream_item, null);
						attachment1.setTag(R.string.bind_tag_stream_itemdetails, details);
                        attachment1.setTag(R.string.bind_tag_stream_itemindex, 0);
                        scrollView.setVisibility(View.VISIBLE);
                        attachment1.setVisibility(View.VISIBLE);
                        single.setVisibility(View.GONE);
                        com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(attachment1);
                    }
                }
                if(index == 1) {
                    attachment2.setOnClickListener(imageClickListener);
                    attachment2.setTag(R.string.bind_tag_stream_item, null);
					attachment2.setTag(R.string.bind_tag_stream_itemdetails, details);
					attachment2.setTag(R.string.bind_tag_stream_itemindex, 1);
                    attachment2.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(attachment2);

                }
                if(index == 2) {
                    attachment3.setOnClickListener(imageClickListener);
                    attachment3.setTag(R.string.bind_tag_stream_item, null);
					attachment3.setTag(R.string.bind_tag_stream_itemdetails, details);
					attachment3.setTag(R.string.bind_tag_stream_itemindex, 2);
                    attachment3.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(attachment3);
                }
                if(index == 3) {
                	attachment4.setOnClickListener(imageClickListener);
                    attachment4.setTag(R.string.bind_tag_stream_item, null);
					attachment4.setTag(R.string.bind_tag_stream_itemdetails, details);
					attachment4.setTag(R.string.bind_tag_stream_itemindex, 3);
                    attachment4.setVisibility(View.VISIBLE);

                    com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(attachment4);
                }
                if(index == 4) {
                    attachment5.setOnClickListener(imageClickListener);
                    attachment5.setTag(R.string.bind_tag_stream_item, null);
					attachment5.setTag(R.string.bind_tag_stream_itemdetails, details);
					attachment5.setTag(R.string.bind_tag_stream_itemindex, 4);
                    attachment5.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getActivity()).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(attachment5);
                }
            }
        }
    }

    /**
     * Splits extraData on "!!!" into up to five text fields, and an empty piece, "none" or "null"
     * stays hidden. For example "a!!!none!!!c" shows fields 1 and 3; pieces past index 4 are
     * ignored, and split drops trailing empty pieces.
     */
    private void setupExtraFields() {
		TextView attachment1 = rootView.findViewById(R.id.renderer_extra_data1);
		attachment1.setText("");
		attachment1.setVisibility(View.GONE);

		TextView attachment2 = rootView.findViewById(R.id.renderer_extra_data2);
		attachment2.setText("");
		attachment2.setVisibility(View.GONE);

		TextView attachment3 = rootView.findViewById(R.id.renderer_extra_data3);
		attachment3.setText("");
		attachment3.setVisibility(View.GONE);

		TextView attachment4 = rootView.findViewById(R.id.renderer_extra_data4);
		attachment4.setText("");
		attachment4.setVisibility(View.GONE);

		TextView attachment5 = rootView.findViewById(R.id.renderer_extra_data5);
		attachment5.setText("");
		attachment5.setVisibility(View.GONE);

        String extraStrings = details.extraData;
        if(extraStrings != null && extraStrings.length() > 0) {
            String separator = "!!!";
            String[] extras = details.extraData.split(separator);

            for(int index = 0; index < extras.length; index++) {
                if(index == 0 && extras[0].length() > 0 && !extras[0].contentEquals("none") &&
						!extras[0].contentEquals("null")) {
                    attachment1.setText(extras[0]);
					attachment1.setLinkTextColor(AppPrefs.getInstance().getTextColor());
                    attachment1.setVisibility(View.VISIBLE);
                }
                if(index == 1 && extras[1].length() > 0 && !extras[1].contentEquals("none") && !extras[1].contentEquals("null")) {
					attachment2.setText(extras[1]);
					attachment2.setLinkTextColor(AppPrefs.getInstance().getTextColor());
					attachment2.setVisibility(View.VISIBLE);
				}

                if(index == 2 && extras[2].length() > 0 && !extras[2].contentEquals("none") && !extras[2].contentEquals("null")) {
					attachment3.setText(extras[2]);
					attachment3.setLinkTextColor(AppPrefs.getInstance().getTextColor());
					attachment3.setVisibility(View.VISIBLE);
				}

				if(index == 3 && extras[3].length() > 0 && !extras[3].contentEquals("none") && !extras[3].contentEquals("null")) {
					attachment4.setText(extras[3]);
					attachment4.setLinkTextColor(AppPrefs.getInstance().getTextColor());
					attachment4.setVisibility(View.VISIBLE);
				}

				if(index == 4 && extras[4].length() > 0 && !extras[4].contentEquals("none") && !extras[4].contentEquals("null")) {
					attachment5.setText(extras[4]);
					attachment5.setLinkTextColor(AppPrefs.getInstance().getTextColor());
					attachment5.setVisibility(View.VISIBLE);
				}
            }
        }
    }

    /**
     * Hides both the progress container and the progress bar, but only if the layout has a
     * progress bar.
     */
    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) rootView
                .findViewById(R.id.progress);
        if (progressBar != null) {
            setProgressVisible(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void animateTextView(TextView button) {
        Animation anim;
        anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.like_bounce);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(1);
        button.startAnimation(anim);

    }

	/**
	 * The title depends on whether the item is a post (type 0) or a comment. Yes leads to
	 * onConfirmReport and then submitReport; no leads to onCancelReport.
	 */
	private void showConfirmDialog(final ItemData data, final boolean fromDetail) {

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
				getActivity());

		Resources a = getResources();
		String title = (data.type == 0) ? a.getString(R.string.post_action_delete) :
				a.getString(R.string.comment_action_delete);
		builder.setTitle(title);
		// When user clicks YES
		builder.setPositiveButton(a.getString(android.R.string.yes),
				(DialogInterface di, int which) -> onConfirmReport(fromDetail, data, di, which));
		// When user clicks NO
		builder.setNegativeButton(a.getString(android.R.string.no),
				(DialogInterface di, int which) -> onCancelReport(fromDetail, di, which));

		builder.show();
	}

    private void setProgressVisible(boolean visible) {
        if (progressContainer != null) {
            progressContainer.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * Copies the item into a new ItemDetails for SingleThreadActivity, and the answer comes back
	 * under REQUEST_DETAIL. Locked lists (search or user activity) take the app and group from the
	 * item, other lists from dataList. The date prefers modifiedDate over dateCreated, and media
	 * is copied only when the list is non-empty.
	 */
	private void openDetail(ItemData data, boolean commentClicked) {

        try {
            ItemDetails details = new ItemDetails();

            details.apiKey = dataList.url;
            details.apiSecret = dataList.thumbnailUrl;
			if(dataList.isLocked) {
				details.appId = data.applicationId;
				details.groupId = data.groupId;
				details.groupName = data.groupName;
			} else {
				details.appId = dataList.count;
				details.groupId = dataList.parentId;
				details.groupName = dataList.title;
			}

			details.articleId = data.id;
            details.title = data.title;
            details.body = data.body;
            details.likes = data.likes;
            details.items = data.comments;
            details.commentClicked = commentClicked;
            details.likeClicked = data.liked;
			details.localizedDate = data.relativeDate;
			String date = (data.modifiedDate != null) ? data.modifiedDate : data.dateCreated;
			details.date = date;
            details.userName = data.userName;
            details.userThumb = data.userThumb;
            details.extraData = data.extraData;
			ArrayList<ItemMediaData> medias = data.media;
			if(medias != null && medias.size() > 0) {
				details.media = data.media;
			}

            Intent openStreamPosts = new Intent(getActivity(),
                    SingleThreadActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("detail", details);
            b.putParcelable("nid", data);
            openStreamPosts.putExtras(b);
            startActivityForResult(openStreamPosts, REQUEST_DETAIL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * The answer arrives in onActivityResult under signInRequestCode, where pendingAction decides
	 * what to resume.
	 */
	private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("apikey", dataList.url);
        intent.putExtra("apisecret", dataList.thumbnailUrl);
        intent.putExtra("applicationid", dataList.count);
        startActivityForResult(intent, LoginActivity.signInRequestCode);
    }

	/**
	 * cc is passed on as the "commentclicked" extra.
	 */
	private void openShare(ItemData data, boolean cc) {
		Intent intent = new Intent(getActivity(), ShareActivity.class);
		intent.putExtra("apikey", dataList.url);
		intent.putExtra("apisecret", dataList.thumbnailUrl);
		intent.putExtra("applicationid", dataList.count);
		intent.putExtra("articleid", data.id);
		intent.putExtra("title", data.title);
		intent.putExtra("subtitle", data.subtitle);
		intent.putExtra("body", data.body);
		intent.putExtra("category", data.category);
		intent.putExtra("likes", data.likes);
		intent.putExtra("comments", data.comments);
		intent.putExtra("likeclicked", data.liked);
		intent.putExtra("localizeddate", data.relativeDate);
		intent.putExtra("commentclicked", cc);
		startActivity(intent);
	}
    /**
     * Sends a like or unlike for the item to the server through CommunityUpdater, using the list
     * credentials and dataList.itemId as the stream id.
     */
    private void trackLikeAction(ItemData item, int action) {
        ActionRequest request = new ActionRequest();
        request.apiKey = dataList.url;
        request.apiSecret = dataList.thumbnailUrl;
        request.appId = dataList.count;
        request.streamId = dataList.itemId;
        request.itemId = item.id;
        request.action = action;

		CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
		fu.runAction(request);
    }


    /**
     * Reuses the one MediaPlayer made in onCreate. It stops any playback, resets, lowers the
     * volume to 0.1, loads the raw tap sound through its file descriptor, prepares synchronously
     * and starts from position 0. Any failure is logged and no sound plays.
     */
    public void playTapSound() {
        int selectedSound = R.raw.tap_sound;
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(selectedSound);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
            );

            afd.close();

            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } catch (Exception ex) {
            Log.e("", "Media Player Error", ex);
        }

    }
    /**
     * Reports an item click with its type and list position through CommunityUpdater.
     */
    public void trackItemAction(ItemData item, int itemType, int positionClick) {
        ActionRequest request = new ActionRequest();
        request.apiKey = dataList.url;
        request.apiSecret = dataList.thumbnailUrl;
        request.appId = dataList.count;
        request.streamId = dataList.itemId;
        request.itemId = item.id;
        request.itemType = itemType;
        request.position = positionClick;
        request.action = ActionRequest.ACTION_ITEM_CLICK;
        CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
        fu.runAction(request);
    }
	/**
	 * Puts the given item at the top of the adapter through prependItem, redraws the list and
	 * scrolls to the first row.
	 */
	public void removeItem(ItemData data) {
		if(adapter != null) {
			try {
				adapter.prependItem(data);
				adapter.notifyDataSetChanged();
				recyclerView.scrollToPosition(0);
			} catch(Exception ex) {
				ex.printStackTrace();
            }
        }
	}

	/**
	 * Clears isLoading and removes the loading and error rows. A null result lets updateEmptyState
	 * choose the error form from total, and favourites lists also stop at updateEmptyState. An
	 * empty result is bound so the progress goes away; any other result replaces dataList and is
	 * stored in the retained fragment before it is bound.
	 */
	@Override
	public void onLoadFinished(Loader<ItemDataList> loader, ItemDataList loadedList) {
		isLoading = false;
		if(adapter != null) {
			adapter.removeLoadingDummy();
		}
		if(adapter != null) {
			adapter.removeLoadingError();
		}

		if(loadedList == null) {
			updateEmptyState();
			return;
		}

		if(dataList.isFavourite) {
			updateEmptyState();
		} else {

			if(swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}

			if(loadedList.items == null || loadedList.items.size() == 0) {
				hideProgress();
				bindList(loadedList);
				return;
			}

			ItemData last = loadedList.items.get(0);

			dataList = loadedList;
            CommunityRetainedFragment fragment = CommunityRetainedFragment.getOrCreate(getFragmentManager(), retainTag);
			fragment.items = dataList;

			bindList(loadedList);
		}
	}

	/**
	 * Takes the new poll options into the current detail item and returns it as RESULT_FIRST_USER,
	 * so the list screen updates that row on return.
	 */
	public void updateCurrentItem(ItemData changedData) {
		if(itemData != null) {
			Intent intent = new Intent();
			itemData.changed = true;
			itemData.pollOptions = changedData.pollOptions;
			intent.putExtra("changeddata", itemData);
			getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
		}
	}

	/**
	 * Sends one server action per report type. Inappropriate and other reports name the item,
	 * while spam and harassment reports name the user. Spam also adds the user to the stored
	 * blocked list once, since the contains check skips duplicates.
	 */
	public void onReportSelected(int type, int itemId, int userId) {
        if(type == PostReportDialogFragment.TYPE_INAPPROPRIATE) {
			ActionRequest request = new ActionRequest();
			request.apiKey = dataList.url;
			request.apiSecret = dataList.thumbnailUrl;
			request.appId = dataList.count;
            request.itemId = itemId;
            request.action = ActionRequest.ACTION_REPORT_INAPPROPRIATE;

            CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
            fu.runAction(request);
			ToastHelper.showShortToast(getActivity(), R.string.report_received);

		} else if(type == PostReportDialogFragment.TYPE_SPAM) {
			ActionRequest request = new ActionRequest();
			request.action = ActionRequest.ACTION_BLOCK_SPAM;
			request.apiKey = dataList.url;
			request.apiSecret = dataList.thumbnailUrl;
			request.appId = dataList.count;
			request.userId = userId;

			CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
			fu.runAction(request);
			List<Integer> blockedUsers = AppPrefs.getInstance().getBlockedUsers();
			if(!blockedUsers.contains(userId)) {
                blockedUsers.add(Integer.valueOf(userId));
                AppPrefs.getInstance().setBlockedUsers(blockedUsers);
            }

			ToastHelper.showShortToast(getActivity(), R.string.contains_spam);
		} else if(type == PostReportDialogFragment.TYPE_HARASSMENT) {
            ActionRequest request = new ActionRequest();
            request.action = ActionRequest.ACTION_REPORT_HARASSMENT;
            request.apiKey = dataList.url;
            request.apiSecret = dataList.thumbnailUrl;
            request.appId = dataList.count;
            request.userId = userId;
			CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
            fu.runAction(request);

            ToastHelper.showLongToast(getActivity(), R.string.harasses_others);
        } else if(type == PostReportDialogFragment.TYPE_OTHER) {
			ActionRequest request = new ActionRequest();
			request.apiKey = dataList.url;
			request.apiSecret = dataList.thumbnailUrl;
			request.appId = dataList.count;
            request.itemId = itemId;
            request.action = ActionRequest.ACTION_REPORT_OTHER;
			CommunityUpdater fu = new CommunityUpdater(null, getActivity(), null);
			fu.runAction(request);
            ToastHelper.showLongToast(getActivity(), R.string.report_submitted);
        }
	}

	/**
	 * Maps the chosen menu id to a report type. An unknown id leaves 0 and opens no dialog, and an
	 * existing "ReportDialog" fragment prevents a second copy.
	 */
	public void showReportOrBlock(ItemData data, int itemId) {
		int choice = 0;
        if (itemId == R.id.inappropriate_choice) {
			choice = PostReportDialogFragment.TYPE_INAPPROPRIATE;
        } else if (itemId == R.id.spam_choice) {
			choice = PostReportDialogFragment.TYPE_SPAM;
        } else if (itemId == R.id.harrasment_choice) {
			choice = PostReportDialogFragment.TYPE_HARASSMENT;
        } else if (itemId == R.id.other_choice) {
			choice = PostReportDialogFragment.TYPE_OTHER;
        }

        PostReportDialogFragment existingFragment = (PostReportDialogFragment) getChildFragmentManager()
                .findFragmentByTag("ReportDialog");
        if (existingFragment == null && choice > 0) {
            try {
                PostReportDialogFragment dialogFragment = PostReportDialogFragment.newInstance(choice,
						data.userName,
						data.userId, data.id);
                dialogFragment.show(getChildFragmentManager(), "ReportDialog");
            } catch (Exception ex) {
                Log.e("postRated", "showReportOrBlockDialog err", ex);
                ErrorReporter.report(ex);
            }
        }

    }

    /**
     * Restarts loading according to total. With 0 it shows the full-screen progress and hides the
     * reload button; with 1 it clears the items and shows a loading row with true in place of the
     * error; with 2 it keeps the items and adds a loading row with false to fetch the next page.
     * Any other value does nothing.
     */
    public void refreshByMode() {
		if(dataList.total == 0) {
			ProgressBar progressBar = (ProgressBar) rootView
					.findViewById(R.id.progress);
			if (progressBar != null) {
				setProgressVisible(true);
				progressBar.setVisibility(View.VISIBLE);
			}

			ImageButton reloadButton = (ImageButton) rootView
					.findViewById(R.id.reload_button);
			if (reloadButton != null) {
				reloadButton.setVisibility(View.GONE);
			}

			dataList.sortOrder = 0;
			dataList.total = 0;
			dataList.timestamp = 0;
			dataList.items.clear();
			isLoading = true;
			getLoaderManager().restartLoader(dataList.parentId, null, this);
		} else if(dataList.total == 1) {
			dataList.sortOrder = 0;
			dataList.total = 1;
			dataList.timestamp = 0;
			dataList.items.clear();
			adapter.removeLoadingError();
			adapter.addLoadingDummy(true);
			isLoading = true;
			getLoaderManager().restartLoader(dataList.parentId, null, this);
		} else if(dataList.total == 2) {
			adapter.removeLoadingError();
			adapter.addLoadingDummy(false);
			dataList.total = 2;
			isLoading = true;
			getLoaderManager().restartLoader(dataList.parentId, null, this);
		}
	}

	/**
	 * Handles only item load results: a non-empty result replaces the list adapter contents, and
	 * an empty or null one clears it.
	 */
	@Override
	public void onResult(int viewId, boolean push, PagingState state, ArrayList<ItemData> result) {
		if(viewId == ActionRequest.ACTION_LOAD_ITEMS || viewId == ActionRequest.ACTION_LOAD_MORE_ITEMS) {
			if(result != null && result.size() > 0) {
                listAdapter.replaceItems(result);
            } else {
                listAdapter.clear();
            }
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the progress views and hands the list to the adapter. The first call attaches the
	 * adapter to the RecyclerView; later calls only notify it.
	 */
	public void bindList(ItemDataList data) {
		ProgressBar progressBar = rootView.findViewById(R.id.progress);
		if (progressBar != null) {
            setProgressVisible(false);
			progressBar.setVisibility(View.GONE);
		}

		adapter.setData(data);
		if(adapterSet == false) {
			recyclerView.setAdapter(adapter);
			adapterSet = true;
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dismisses the progress dialog, allowing state loss. On success inside a profile it reloads
	 * from the first page and refreshes the profile groups. A delete started from detail returns
	 * "groupid" with RESULT_OK, which the list screen reads in reloadAfterResult. A failure shows
	 * a toast.
	 */
	@Override
	public void onDeleted(boolean result) {
		try {
			if(progressDialog != null) {
				progressDialog.dismissAllowingStateLoss();
			}
		} catch(Exception ex) {
			Log.e(TAG, "dismiss progress", ex);
			ErrorReporter.report(ex);
		}

		if(result == true) {
			Activity activity = getActivity();
			if(activity != null) {
				if(activity instanceof UserProfileActivity) {
					dataList.sortOrder = 0;
					dataList.description = "0";
					dataList.total = 1;
					dataList.timestamp = 0;
					dataList.items.clear();
					isLoading = true;
					Bundle b = new Bundle();
					b.putBoolean("resetloadednumber", true);
					getLoaderManager().restartLoader(dataList.parentId, b, this);
					UserProfileActivity pa = (UserProfileActivity)activity;
					pa.loadUserGroups();
					pa.setResultGroupId(resultGroupId);
				}
				if(finishOnResult) {
					finishOnResult = false;
					Intent intent = new Intent();
					intent.putExtra("groupid", resultGroupId);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}

		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.delete_failed), 
					Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * With total 0 the spinner gives way to a reload button that calls refreshByMode. With 1 the
	 * swipe spinner stops and the adapter gets an error row with true, and with 2 an error row
	 * with false.
	 */
	public void updateEmptyState() {
		if(dataList.total == 0) {
			ProgressBar progressBar = (ProgressBar) rootView
					.findViewById(R.id.progress);
			if (progressBar != null) {
				setProgressVisible(false);
				progressBar.setVisibility(View.GONE);
			}

			ImageButton reloadButton = (ImageButton) rootView
					.findViewById(R.id.reload_button);
			if (reloadButton != null) {
				reloadButton.setVisibility(View.VISIBLE);
				reloadButton.setOnClickListener(reloadClickListener);
			}
		} else if(dataList.total == 1) {

			if(swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}

			if(adapter != null) {
				adapter.addLoadingError(true);
			}
		} else if(dataList.total == 2) {
			if(adapter != null) {
				adapter.addLoadingError(false);
			}
		}
	}

	/**
	 * Builds a PostListLoader that receives the live dataList. In user activity mode the "query"
	 * argument is parsed as an integer result type. In that mode and in search mode a
	 * "resetloadednumber" argument zeroes dataList.position so paging starts again.
	 */
	@Override
	public Loader<ItemDataList> onCreateLoader(int mode, Bundle args) {
		int resultType = 0;
        if(dataList.level == PostListLoader.USER_ACTIVITY_TYPE) {
            resultType = Integer.parseInt("" + getArguments().getString("query"));
			if(args != null) {
				boolean reset = args.getBoolean("resetloadednumber");
				if(reset) {
					dataList.position = 0;
				}
			}

        } else if(dataList.level == PostListLoader.SEARCH_TYPE) {
			if(args != null) {
				boolean reset = args.getBoolean("resetloadednumber");
				if(reset) {
					dataList.position = 0;
				}
			}
		}
		loader = new PostListLoader(getActivity().getApplicationContext(), dataList, this,
				dataList.level, tracker, dataList.tag, resultType);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<ItemDataList> loader) {
		
	}
	
	/**
	 * Creates the adapter once. Tab fragments show links on even positions, so tab 0 does and tab
	 * 1 does not; other lists show them only without a query. A fresh start sets up the detail
	 * header, clears old items, adds a loading row and starts the loader, while a restored
	 * fragment binds the retained list without loading.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (adapter == null) {
			boolean showLink = false;
			if (tabPosition > -1) {
				showLink = ((tabPosition & 1) == 0);
			} else {
				if (dataList.tag == null || dataList.tag.length() <= 0) {
					showLink = true;
				}
			}

            adapter = new CommunityAdapter(getActivity(), this, dataList.selected, showLink);
		}

		if (savedInstanceState == null) {
			// Prepare the loader.  Either re-connect with an existing one,
			// or start a new one.
			if (dataList.selected) {
				setupHeader();
				if (dataList.items != null) {
					dataList.items.clear();
				}

				if (adapter != null) {
					adapter.addLoadingDummy(false);
				}
			}

			boolean result = initLoader();
		} else {
			if (dataList.selected) {
				setupHeader();
			}

			bindList(dataList);
		}
		
	}
	
	/**
	 * REQUEST_DETAIL either updates one changed item or reloads everything. Login resumes the
	 * pending create or report action. A new post reloads the list and returns the item with its
	 * comment count raised. An invite marks the current user active, and a profile result with
	 * RESULT_OK reloads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL) {

            if(resultCode == Activity.RESULT_FIRST_USER) {
                ItemData changedData = (ItemData) data.getParcelableExtra("changeddata");
                adapter.updateItem(changedData);
            } else if(resultCode == Activity.RESULT_OK) {
				reloadAfterResult(data);
            }

        } else if (requestCode == LoginActivity.signInRequestCode) {
			if (resultCode == Activity.RESULT_FIRST_USER) {
				if (pendingAction == ACTION_CREATE_POST) {
					openCreatePost();
				} else if (pendingAction == ACTION_REPORT) {
					if (pendingView != null) {
						reportSpam(pendingView);
					} else {
						showReportDialog(itemData, false);
					}
				}

			}

		} else if (requestCode == REQUEST_CREATE_POST) {
			if (resultCode == Activity.RESULT_FIRST_USER) {
				dataList.sortOrder = 0;
				dataList.description = "0";
				dataList.total = 1;
				dataList.timestamp = 0;
				dataList.items.clear();
				isLoading = true;
				getLoaderManager().restartLoader(dataList.parentId, null, this);
                Intent intent = new Intent();
                itemData.changed = true;
				itemData.commentCount++;
                intent.putExtra("changeddata", itemData);
				getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
			}
		} else if (requestCode == REQUEST_INVITE) {
			if (AppPrefs.getInstance().getCurrentUser() != null) {
				AppPrefs.getInstance().getCurrentUser().markActive();
			}

		} else if (requestCode == REQUEST_PROFILE) {
			if (resultCode == Activity.RESULT_OK) {
				reloadAfterResult(data);
			}
		}

	}

    /**
     * The media player made here is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
		listAdapter = new ItemDataAdapter(getActivity(), 0);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    
	/**
	 * Reads the mode, query, group and tab from the arguments or the saved state. It then gets or
	 * creates the retained list and fills it from the arguments by mode, inflates a layout that
	 * depends on the item type and poll option count, and wires the buttons, the scroll paging and
	 * swipe refresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String tag = null;
		boolean detailMode;
		int parentId = -1;

		if (savedInstanceState == null) {
			detailMode = getArguments().getBoolean("isdetail");
			tag = getArguments().getString("query");
			parentId = getArguments().getInt("groupid");
			tabPosition = getArguments().getInt("tabposition", -1);
		} else {
			detailMode = savedInstanceState.getBoolean("isdetail");
			tag = savedInstanceState.getString("query");
			parentId = savedInstanceState.getInt("groupid");
			tabPosition = savedInstanceState.getInt("tabposition");
		}

		// A group list with parentId 12 uses "RetainFragmentGroup12", while detail and query
		// fragments all share the plain "RetainFragment" key.
		retainTag = "RetainFragment";
		if(!detailMode) {
			if (tag == null || tag.length() <= 0) {
				retainTag += "Group" + parentId;
			}
		}

		// Retain data in the fragment
        CommunityRetainedFragment fragment = CommunityRetainedFragment.getOrCreate(getFragmentManager(), retainTag);
		dataList = fragment.items;
        if (dataList == null) {
            dataList = new ItemDataList();
			// The page size from the preferences is stored in index when a list is created.
			dataList.index = AppPrefs.getInstance().getPageSize();
            dataList.selected = detailMode;
            dataList.parentId = parentId;
            if(!detailMode) {
                dataList.tag = tag;
                if(tag != null && tag.length() > 0) {
                    dataList.isLocked = true;
                    // A query without a group (parentId -1) means user activity, whose query
                    // onCreateLoader parses as a number; a query with a group means search.
                    if(dataList.parentId == -1) {
                        dataList.level = PostListLoader.USER_ACTIVITY_TYPE;
                    } else {
                        dataList.level = PostListLoader.SEARCH_TYPE;
                    }
                    dataList.url = getArguments().getString("apikey");
                    dataList.thumbnailUrl = getArguments().getString("apisecret");
                    dataList.count = getArguments().getInt("applicationid");
                } else {
                    dataList.itemId = getArguments().getInt("streamid");
                    dataList.parentId = parentId;
                    dataList.title = getArguments().getString("groupname");
                    dataList.count = getArguments().getInt("applicationid");
                    dataList.iconResId = getArguments().getInt("parentpost");
                    dataList.color = getArguments().getInt("streamtype");
                    dataList.url = getArguments().getString("apikey");
                    dataList.thumbnailUrl = getArguments().getString("apisecret");
                    dataList.level = getArguments().getInt("contenttype");
                    dataList.tag = tag;
                }
            } else {
                details = getArguments().getParcelable("detail");
                itemData = getArguments().getParcelable("nid");
                fragment.details = details;
                fragment.item = itemData;
                dataList.parentId = details.groupId;
                dataList.title = details.groupName;
                dataList.count = details.appId;
                dataList.url = details.apiKey;
                dataList.thumbnailUrl = details.apiSecret;
                dataList.iconResId = details.articleId;
            }
			// Storing the new list in the retained fragment lets a recreated fragment reuse it
			// instead of building a new one.
			fragment.items = dataList;
        } else {
            // After recreation the detail data comes from the retained fragment, since the list
            // itself does not hold it.
            if(dataList.selected) {
                details = fragment.details;
                itemData = fragment.item;
            }


            if(details == null) {
               Log.e("", "mid == null WTF?");
            }
        }

        // The store is built from dataList.itemId and passed to every loader that onCreateLoader
        // builds.
        tracker = new FavoritesStore(dataList.itemId, getActivity());
        View v = null;
		try {
			if(dataList.selected) {
				if(itemData.type == 0) {
					v = inflater.inflate(R.layout.view_stream_detail_post, container, false);
				} else if(itemData.type == 1) {
					if(itemData.pollOptions.size() == 2) {
						v = inflater.inflate(R.layout.view_stream_detail_options2, container, false);
					} else if(itemData.pollOptions.size() == 3) {
						v = inflater.inflate(R.layout.view_stream_detail_options3, container, false);
					} else if(itemData.pollOptions.size() == 4) {
						v = inflater.inflate(R.layout.view_stream_detail_options4, container, false);
					}
					attachmentHelper = new PollCardRenderer(getActivity(), this);
				}
			} else {
				v = inflater.inflate(R.layout.stream_fragment, container, false);
			}


			recyclerView = v.findViewById(R.id.list);
			progressContainer = v.findViewById(R.id.progress_container);
			// The progress container stays visible until bindList or hideProgress hides it.
			setProgressVisible(true);
        } catch (Exception ex) {
			ErrorReporter.report(ex);
			Log.e(TAG, "onCreateView", ex);
        }

  		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
 		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
 		if(recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

		if (dataList.selected) {
			FloatingActionButton createButton = (FloatingActionButton) v
					.findViewById(R.id.create_button);
			if (createButton != null) {
				createButton.setOnClickListener(createPostClickListener);
				// A state spec of {0} matches every state, so the accent colour applies to the
				// create button in all states.
				ColorStateList list = new ColorStateList(
                        new int[][]{{0}},
                        new int[]{AppPrefs.getInstance().getAccentColor()}
                );
				createButton.setBackgroundTintList(list);
			}

			FrameLayout overlayLayout = (FrameLayout) v
					.findViewById(R.id.overlay_hint);
			if (overlayLayout != null) {
				overlayLayout.setBackgroundColor(AppPrefs.getInstance().getPrimaryColor());
			}

			CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) v
					.findViewById(R.id.toolbar_layout);
			if (appBarLayout != null) {
				appBarLayout.setContentScrimColor(AppPrefs.getInstance().getPrimaryColor());
			}

			likeButton = (FloatingActionButton) v
					.findViewById(R.id.like_button);
			if (likeButton != null) {
				likeButton.setOnClickListener(detailActionClickListener);
				if (itemData.liked) {
					likeButton.setImageResource(R.drawable.ico_like_active);
					likeButton.setColorFilter(getResources().getColor(R.color.like_color_active),
							PorterDuff.Mode.SRC_IN);
				} else {
					likeButton.setImageResource(R.drawable.ico_like_inactive);
					likeButton.setColorFilter(getResources().getColor(R.color.like_color_inactive),
							PorterDuff.Mode.SRC_IN);
				}
			}

			reportButton = (FloatingActionButton) v
					.findViewById(R.id.report_button);
			if (reportButton != null) {
				// Posts by the current user hide the report button and show the delete button;
				// posts by others get the reverse.
				if (itemData.userId == AppPrefs.getInstance().getUserId()) {
					reportButton.setVisibility(View.GONE);
				} else {
					reportButton.setOnClickListener(detailActionClickListener);
					reportButton.setVisibility(View.VISIBLE);
					reportButton.setColorFilter(getResources().getColor(R.color.like_color_inactive),
							PorterDuff.Mode.SRC_IN);
				}

			}

			deleteButton = (FloatingActionButton) v
					.findViewById(R.id.delete_button);
			if (deleteButton != null) {
				if (itemData.userId == AppPrefs.getInstance().getUserId()) {

					deleteButton.setColorFilter(getResources().getColor(R.color.delete_color));

					deleteButton
							.setOnClickListener(detailActionClickListener);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}

			}
            // Insert Options
            if(itemData.type == 1) {
                itemData.inDetail = true;
                ThreadViewHolder holder = new ThreadViewHolder(v);
                attachmentHelper.adjustLayout(holder, itemData);

                TextView textView = v.findViewById(R.id.main_post_title);
                textView.setText(TextFormatter.format(getActivity(), details.title));
            }
        }

		if (recyclerView != null) {
			recyclerView
					.setOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView,
															int dx, int dy) {
							int visibleItemCount = layoutManager
									.getChildCount();
							int totalItemCount = layoutManager
									.getItemCount();
							int lastVisibleItemRange = layoutManager
										.findFirstVisibleItemPosition()
									+ visibleItemCount;

							userScrolled = true;
							if (totalItemCount <= 0)
								return;

							if (dataList == null) {
								return;
							}

							if (dataList.isHidden) {
								return;
							}

							if(dataList.isFavourite) {
								return;
							}

							if (lastVisibleItemRange == totalItemCount) {
								if (!isLoading) {

									View view = getView();
									if (view != null) {

										isLoading = true;
										// Load the next page once the end of the list is reached
										view.postDelayed(new Runnable() {
											@Override
											public void run() {
												try {
													adapter
															.addLoadingDummy(false);
													dataList.total = 2;
													getLoaderManager()
															.restartLoader(dataList.parentId
																	, null,
																	CommunityFragment.this);
												} catch (Exception ex) {
													Log.e(TAG,
															"post delayed"
																	+ " loading",
															ex);
													ErrorReporter.report(ex);
												}
											}
										}, 0);
									}
								}
							}
						}
					});
		}
		
		noticeText = v.findViewById(R.id.notice_text);
		if (noticeText != null) {
			noticeText.setVisibility(View.GONE);
		}

		// A swipe goes to onRefresh, which reloads only in main or favourites mode.
		swipeRefresh = v.findViewById(R.id.swiperefresh);
		if (swipeRefresh != null) {
			swipeRefresh.setOnRefreshListener(() -> onRefresh());
		}

		// Store reference
		this.rootView = v;

		// Favourites lists start with total 0, so updateEmptyState at once shows the reload button
		// instead of a loading spinner.
		if(dataList.isFavourite) {
			dataList.total = 0;
			updateEmptyState();
		}
		return v;
	}
	
	/**
	 * These four values are what onCreateView reads back from savedInstanceState to rebuild
	 * retainTag and find the retained list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(dataList != null) {
			outState.putBoolean("isdetail", dataList.selected);
			outState.putString("query", dataList.tag);
			outState.putInt("tabposition", tabPosition);
			outState.putInt("groupid", dataList.parentId);
        }
	}
}
