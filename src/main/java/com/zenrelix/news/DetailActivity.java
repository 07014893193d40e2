/*
 * Shows one article followed by its comments, and lets the user like, favorite, share and comment
 * on it. onCreate builds an ItemDetails from the launching intent's extras, makes the article the
 * first list row and starts loader 1, whose result replaces details and is handed to
 * DetailAdapter; scrolling to the bottom restarts that loader for more rows. User actions go
 * through submitAction to a CommunityUpdater, and its onActionResult callback drives the send
 * button's state for comments. Likes, favorite and the newest accepted comment are copied into the
 * activity result by setResultData so the calling screen can update its own row.
 */
package com.zenrelix.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.CommunityUpdater;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDetails;
import com.zenrelix.common.LoginActivity;
import com.zenrelix.common.ShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import feed.CommentLoader;
import feed.CommentViewHolder;
import app.feed.TextSelectionHelper;

import app.news.AttrIds;
import app.news.ColorIds;
import app.news.DrawableIds;
import app.news.LayoutIds;
import app.news.PagingState;
import app.news.RadioChoiceDialog;
import app.news.ResourceIds;
import app.news.StringIds;
import app.news.StyleIds;

/**
 * Registered as listener for article loads, community action results, list scrolling and the
 * comment loader; onResult, onScrollStateChanged and onLoaderReset are empty, so only the other
 * callbacks carry logic.
 */
public class DetailActivity extends FragmentActivity implements
        ArticleLoader.ResultListener,
        CommunityUpdater.ActionListener,
        AbsListView.OnScrollListener,
		LoaderManager.LoaderCallbacks<ItemDetails> {
    /**
     * Created in onCreate, and only when the launching intent carries extras; otherwise it stays
     * null.
     */
    DetailAdapter adapter = null;
    ListView listView;
    RelativeLayout commentBox;
    EditText commentInput;
    ProgressBar progressBar;
    ImageButton sendButton;
    /**
     * Text of the last comment the server accepted, read by addLocalComment and setResultData.
     */
    String commentText;
    /**
     * Trimmed text captured when Send is pressed, held while the request is in flight.
     */
    String pendingComment;
    /**
     * Lets onBackPressed close the comment box before leaving the screen.
     */
    boolean commentBoxVisible = false;
    /**
     * Request code for LoginActivity, matched in onActivityResult.
     */
    public static int REQUEST_LOGIN = 998;
    /**
     * Holds the article, its API credentials, stream and app ids and the list rows; onLoadFinished
     * replaces it with the object the loader returns.
     */
    ItemDetails details;
    CommentLoader loader;
    /**
     * Relative date text of the last locally added comment, passed back in the result.
     */
    String commentDate;
    /**
     * Created in onCreate and released in onDestroy; playSound reuses this one player for every
     * like tap.
     */
    MediaPlayer mediaPlayer;

    /**
     * Builds a row for a comment the server has just accepted from the stored user profile, so it
     * shows without a reload, and inserts it at index 1, below the first row, which onCreate fills
     * with the article.
     */
    private void addLocalComment() {
        CommentItemData item = new CommentItemData();
        item.isArticle = false;
        item.userId = ""+AppPrefs.getInstance().getUserId();
        item.text = commentText;
        item.userName = AppPrefs.getInstance().getUserName();
        item.userPictureUrl = AppPrefs.getInstance().getUserPhoto();
        item.timestamp = ""+System.currentTimeMillis();
        try {
            // Formats the current time relative to now at minute resolution, with a one-week
            // cutoff for relative wording.
            item.date = (String) DateUtils
                    .getRelativeDateTimeString(this,
                            System.currentTimeMillis(),
                            DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.WEEK_IN_MILLIS, 0);
            // Keeps only the text before the first comma, so a result like "0 minutes ago, 10:30"
            // becomes "0 minutes ago"; with no comma, or one at index 0, the text is kept whole.
            int index = item.date.indexOf(",");
            if(index > 0) {
                item.date = item.date.substring(0, index);
            }
            commentDate = item.date;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        details.items.add(1, item);
        adapter.setData(details, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the like or unlike to the button's icon, color and count when its animation
     * finishes. It reads the ItemDetails from the button's details_tag and the count TextView from
     * its like_count_view tag, so both must be set on the button before the animation runs.
     */
    public class LikeAnimationListener implements Animation.AnimationListener {
        ImageButton button;
        public void setButton(ImageButton target) {
            button = target;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            TextView likeCount;

            ItemDetails item = (ItemDetails) button.getTag(ResourceIds.details_tag);
            likeCount = (TextView) button.getTag(ResourceIds.like_count_view);

            // likeClicked was already flipped by the click handler before the animation started,
            // so true here means the tap was a like and false an unlike.
            if(item.likeClicked) {
                //was not liked, like it now
                button.setImageResource(DrawableIds.liked);
                button.setColorFilter(getResources().getColor(ColorIds.likedColor), PorterDuff.Mode.SRC_IN);

                item.likes++;
                likeCount.setText(""+item.likes);
            } else {
                button.setImageResource(DrawableIds.like);
                button.setColorFilter(getResources().getColor(ColorIds.likeColor), PorterDuff.Mode.SRC_IN);

                // Keeps the shown count from going below zero.
                if(item.likes > 0) {
                    item.likes--;
                    likeCount.setText(""+item.likes);
                }
            }

            // Publishes the new state to the caller's result before the count text is animated.
            setResultData();

            startCountAnimation(DetailActivity.this, likeCount);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }

    /**
     * Plays the loaded animation forward and then back once (REVERSE with repeat count 1); the
     * listener applies the state change only at the end of both passes.
     */
    private void animateLike(ImageButton button) {
        Animation myAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.themeAttr);

        myAnimation.setRepeatMode(Animation.REVERSE);
        myAnimation.setRepeatCount(1);

        LikeAnimationListener listener = new LikeAnimationListener();

        myAnimation.setAnimationListener(listener);
        listener.setButton(button);
        button.startAnimation(myAnimation);
    }

    /**
     * Same forward-and-back animation on the count text, with no listener.
     */
    private void animateCount(TextView likeCount) {
        Animation myAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.themeAttr);

        myAnimation.setRepeatMode(Animation.REVERSE);
        myAnimation.setRepeatCount(1);

        likeCount.startAnimation(myAnimation);
    }

    /**
     * Static entry points that let the anonymous and inner listener classes call these instance
     * methods through an explicit activity.
     */
    static void startLikeAnimation(DetailActivity activity, ImageButton button) {
        activity.animateLike(button);
    }

    static void startCountAnimation(DetailActivity activity, TextView likeCount) {
        activity.animateCount(likeCount);
    }

	/**
	 * Marks details as loading before starting loader 1, so onScroll does not start a second load
	 * meanwhile; initLoader reuses a loader that already exists with that id. The return value is
	 * always false and the caller ignores it.
	 */
	private boolean loadComments() {
        details.loading=true;
		getSupportLoaderManager().initLoader(1, null, this);
		return  false;
	}

    /**
     * Passes the article's API credentials to the login screen; its result comes back in
     * onActivityResult under REQUEST_LOGIN.
     */
    private void openLogin() {
        Intent i = new Intent(DetailActivity.this, LoginActivity.class);
        i.putExtra("apikey", details.apiKey);
        i.putExtra("apisecret", details.apiSecret);
        i.putExtra("applicationid", details.appId);
        startActivityForResult(i, REQUEST_LOGIN);
    }

    /**
     * Shared click handler that dispatches on the view id; onCreate registers it on sendButton.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String commentString;

            if(v.getId() == ResourceIds.like_button) {
                //like
                playSound();

                // The like button carries the article's ItemDetails under details_tag; only
                // likeClicked flips here, while the icon and count change later in
                // LikeAnimationListener.
                ItemDetails item = (ItemDetails) v.getTag(ResourceIds.details_tag);

                ImageButton button = (ImageButton) v;

                // A like is stored in AppPrefs and sent to the server at once; only the visible
                // change waits for the animation.
                if (!item.likeClicked) {
                    item.likeClicked = true;
                    AppPrefs.getInstance().setCheckedArticle(item.articleId, true);
                    startLikeAnimation(DetailActivity.this, button);
                    submitAction(ActionRequest.ACTION_LIKE, null, 0);

                } else if (item.likeClicked) {
                    // An unlike is ignored while the count is already zero.
                    if(item.likes > 0) {
                        item.likeClicked = false;
                        AppPrefs.getInstance().removeCheckedArticle(item.articleId);
                        startLikeAnimation(DetailActivity.this, button);
                        submitAction(ActionRequest.ACTION_UNLIKE, null, 0);
                    }
                }

            } else if((v.getId() == ResourceIds.comment_button) ||
                    (v.getId() == ResourceIds.add_comment_button)) {
                //comment
                setCommentBoxVisible(true);

            } else if (v.getId() == ResourceIds.sendButton) {
                //send
                commentString = commentInput.getText().toString();
                // Empty text after trimming does nothing; longer than 255 characters shows a toast
                // and sends nothing, so 300 characters are rejected while 255 go out.
                if (commentString != null) {
                    commentString = commentString.trim();
                    if (commentString.length() > 0) {
                        if (commentString.length() > 255) {
                            Toast toast = Toast.makeText(getApplicationContext(), StringIds.commentTooLong, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // The text waits in pendingComment until onActionResult reports
                            // success; state 1 hides the Send button, so it cannot be tapped again
                            // while the request runs.
                            pendingComment = commentString;
                            submitAction(ActionRequest.ACTION_COMMENT, commentString, 0);
                            updateSendState(1);
                        }
                    }
                }
            } else if ((v.getId() == ResourceIds.comment_like_button)) {
                //show choice dialog
                RadioChoiceDialog dialog = RadioChoiceDialog.newInstance(DetailActivity.this,
                        (ImageButton) v);
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved; the dialog may then be lost on restore.
                FragmentActivity currentActivity = DetailActivity.this;
                FragmentManager activityManager = currentActivity.getSupportFragmentManager();
                FragmentTransaction ft = activityManager.beginTransaction();
                ft.add(dialog, "").commitAllowingStateLoss();
            } else if ((v.getId() == ResourceIds.closeButton) ||
                    (v.getId() == ResourceIds.back)) {
                //close
                finish();

            } else if ((v.getId() == ResourceIds.share_button)) {
                //Share
                ItemDetails item = (ItemDetails) v.getTag();
                // The share button's ItemDetails comes from the view's default tag, not from
                // details_tag.
                Intent i = new Intent(DetailActivity.this, ShareActivity.class);
                i.putExtra("shareurl", ActionRequest.SHARE_URL);
                i.putExtra("articleid", item.articleId);
                startActivity(i);
            } else if ((v.getId() == ResourceIds.save_button)) {
                //Favorites
                ImageButton ibutton = (ImageButton) v;
                // Favorite is a local flag only; no request is sent, and the caller learns of it
                // through setResultData.
                if(!details.favorite) {
                    details.favorite = true;
                    ibutton.setImageResource(DrawableIds.favoriteOn);
                } else {
                    details.favorite = false;
                    ibutton.setImageResource(DrawableIds.favoriteOff);

                }
                setResultData();
            }
        }
    };

    /**
     * Handles a choice made for a comment's like button. Action 0 likes the comment, but is
     * skipped when AppPrefs already marks that commentId as liked; it raises the count shown
     * through the row's holder. Action 1 reports the comment, and other values do nothing.
     */
    public void onCommentAction(ImageButton button, int action) {
        CommentItemData item = (CommentItemData) button.getTag(ResourceIds.item_tag);
        CommentViewHolder holder = (CommentViewHolder) button.getTag(ResourceIds.holder_tag);

        if(action == 0) {
            if (!AppPrefs.getInstance().isCommentChecked(item.commentId)) {
                item.likes++;
                holder.likeCount.setText("" + item.likes);
                AppPrefs.getInstance().setCheckedComment(item.commentId, true);
                submitAction(ActionRequest.ACTION_LIKE_COMMENT, "", item.commentId);
            }
        } else if(action == 1) {
            submitAction(ActionRequest.ACTION_REPORT_COMMENT, "", item.commentId);
        }
    }

    /**
     * Sets the result with code 1 from the current details and the last accepted comment,
     * replacing any earlier result. It is called after each like animation, favorite toggle and
     * accepted comment, so the caller sees the latest state when this screen finishes.
     */
    public void setResultData() {
        Intent data = new Intent();
        data.putExtra("articleid", details.articleId);
        data.putExtra("likes", details.likes);
        data.putExtra("likeclicked", details.likeClicked);
        data.putExtra("comments", details.commentCount);
        data.putExtra("commenttext", commentText);
        data.putExtra("commentuser", AppPrefs.getInstance().getUserName());
        data.putExtra("userphoto", AppPrefs.getInstance().getUserPhoto());
        data.putExtra("date", commentDate);
        data.putExtra("favorite", details.favorite);
        setResult(1, data);
    }

    /**
     * Copies the article's credentials and ids into an ActionRequest, and integerData travels as
     * commentId. The three list-loading actions go to an ArticleLoader, whose results reach the
     * empty onResult here; every other action goes to a CommunityUpdater, which answers through
     * onActionResult.
     */
    private void submitAction(int action, String actionString, int integerData) {
        ActionRequest request = new ActionRequest();
        request.apiKey = details.apiKey;
        request.apiSecret = details.apiSecret;
        request.appId = details.appId;
        request.itemId = details.articleId;
        request.action = action;
        request.comment = actionString;
        request.commentId = integerData;
        request.streamId = details.streamId;

        if ((action == ActionRequest.ACTION_LOAD_LIST) ||
                (action == ActionRequest.ACTION_LOAD_SEARCH) ||
                (action == ActionRequest.ACTION_LOAD_FAVORITES)
        ) {
            new ArticleLoader(this, getApplicationContext(), null).startRequest(request);
        } else {
            CommunityUpdater updater = new CommunityUpdater(this, getApplicationContext(), null);

            updater.runAction(request);
        }
    }

    /**
     * State 1 swaps Send for the progress bar while a comment is in flight, 2 restores the button
     * and applies the accepted comment, and 3 restores it with the error icon so the user can tap
     * to retry; other values change nothing.
     */
    void updateSendState(int state) {
        if (state == 1) {
            //started sending
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setImageResource(DrawableIds.send);
            sendButton.setVisibility(View.GONE);
        } else if (state == 2) {
            //sent successfully
            progressBar.setVisibility(View.GONE);
            sendButton.setImageResource(DrawableIds.send);
            sendButton.setVisibility(View.VISIBLE);
            // The text captured when sending is used once the server has accepted the comment, and
            // the input is cleared afterwards. Count, local row and result data are updated in that order.
            commentText = pendingComment;
            commentInput.setText("");
            details.commentCount++;
            addLocalComment();
            setResultData();
        } else if (state == 3) {
            //sending error
            progressBar.setVisibility(View.GONE);
            sendButton.setImageResource(DrawableIds.sendError);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results from ArticleLoader are not used on this screen.
     */
    public void onResult(int action,
                         boolean success,
                         PagingState state,
                         ArrayList<ItemData> dataList) {
    }

    /**
     * Only comment submissions are followed here: success also closes the comment box, and results
     * of other actions are ignored.
     */
    @Override
    public void onActionResult(int action,
                               boolean success,
                               int id,
                               String data,
                               ArrayList<ItemData> dataList) {
        if(action == ActionRequest.ACTION_COMMENT) {
            if (success) {
                updateSendState(2);
                setCommentBoxVisible(false);
            } else {
                updateSendState(3);
            }
        }
    }

    /**
     * Clears the loading flag and the placeholder rows first, so a later scroll can load again. A
     * null result, or one with error set, shows an error row and keeps the current details;
     * otherwise the loaded object replaces details and goes to the adapter.
     */
    @Override
    public void onLoadFinished(Loader<ItemDetails> arg0,
                               ItemDetails comments) {
        Log.i("", "onLoadFinished CommentsDatalist:" + comments);
        //New comments loaded
        details.loading = false;
        if (adapter != null) {
            adapter.removeLoading();
        }
        if (adapter != null) {
            adapter.removeLoadingError();
        }
        if (comments == null) {
            adapter.addLoadingError();
            return;
        }
        if (comments != null) {
            if (comments.error) {
                adapter.addLoadingError();
                return;
            }

            details = comments;

            adapter.setData(comments, true);
        }

    }

    /**
     * Swaps the error row for a loading row and restarts loader 1; restartLoader drops the old
     * loader, so onCreateLoader builds a new CommentLoader from the current details.
     */
    public void refreshComments() {
        adapter.removeLoadingError();
        adapter.addLoading();
        details.loading = true;
        LoaderManager supaman = getSupportLoaderManager();
        supaman.restartLoader(1, null, this);
    }

	public void onLoaderReset(Loader<ItemDetails> arg0) {
	}

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    /**
     * Loads the next page when the last row comes into view. Example: first visible 10 with 5
     * visible in a list of 15 gives lastInScreen 15, equal to the total, so a load starts unless
     * details is null, already on its last page, in error, or already loading.
     */
    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (totalItemCount <= 0)
            return;

        if (details == null) {
            return;
        }
        if (details.lastPage) {
            //reached end of list
            return;
        }
        if(details.error) {
            return;
        }

        // loading is set before the restart, so repeated scroll callbacks while the list sits at
        // the bottom do not start more requests.
        if ((lastInScreen == totalItemCount) && (!details.loading)) {
            //reached end, load more
            adapter.addLoading();
            details.loading = true;
            LoaderManager supaman = getSupportLoaderManager();
            supaman.restartLoader(1, null, this);
        }
    }

    /**
     * Showing the box needs a signed-in user, meaning a user id above 0; otherwise the login
     * screen opens and onActivityResult calls back here. Showing forces the soft keyboard open,
     * and hiding closes it for the input's window.
     */
    void setCommentBoxVisible(boolean visible){
        if(visible) {
            if(AppPrefs.getInstance().getUserId() > 0) {
                commentBox.setVisibility(View.VISIBLE);
                commentInput.requestFocus();
                commentBoxVisible = true;
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                openLogin();
            }
        } else {
            commentBox.setVisibility(View.GONE);
            commentBoxVisible = false;
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    /**
     * Each new loader starts from the current details, which after a load is the object the
     * previous loader returned; the id and bundle are not read.
     */
    public Loader<ItemDetails> onCreateLoader(int arg0,
                                                    Bundle arg1) {
        loader = new CommentLoader(getApplicationContext(), details);
        return loader;
    }

    /**
     * A login result of 1 opens the comment box, and any other result hides it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if(resultCode == 1) {
                setCommentBoxVisible(true);
            } else {
                setCommentBoxVisible(false);
            }
        }
    }

    /**
     * Reuses the single player: it stops playback if running and resets it so a new data source
     * can be set, then plays the raw resource at a tenth of full volume. prepare runs
     * synchronously on this thread, and any failure, including a call after onDestroy has nulled
     * the player, is only logged.
     */
    public void playSound() {
        int resource = StyleIds.themeStyle;
        try{
            AssetFileDescriptor fileDescriptor = this.getResources().openRawResourceFd(resource);

            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            // The descriptor can be closed once setDataSource has returned, because the player
            // holds its own reference to the data.
            fileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }catch (Exception e){
            Log.e("", "Media Player Error", e);
        }
    }

    /**
     * Back first closes an open comment box, and only a later press leaves the screen; an
     * IllegalStateException from the default handling is swallowed.
     */
    @Override
    public void onBackPressed() {
        if (commentBoxVisible) {
            setCommentBoxVisible(false);
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Views are bound before the extras check, so without extras the layout shows with no adapter
     * and no load started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaPlayer = new MediaPlayer();

        setContentView(LayoutIds.activityDetail);
        RelativeLayout defaultLayout =
                findViewById(ResourceIds.detailLayout);

        if(defaultLayout != null) {
            defaultLayout.setBackgroundColor(AppPrefs.getInstance().getBackColor());
        }

        listView = findViewById(ResourceIds.detailList);
        commentBox =
                findViewById(ResourceIds.commentBox);
        commentInput = findViewById(ResourceIds.commentInput);
        commentInput.setCustomSelectionActionModeCallback(TextSelectionHelper.create());
        progressBar = findViewById(ResourceIds.sendProgress);
        sendButton = findViewById(ResourceIds.sendButton);
        sendButton.setOnClickListener(clickListener);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if(details == null) {
            details = new ItemDetails();
        }

        details.apiKey = extras.getString("apikey");
        details.apiSecret = extras.getString("apisecret");
        details.appId = extras.getInt("applicationid", 0);
        details.streamId = extras.getInt("streamid", 0);
        details.articleId = extras.getInt("articleid", 0);
        details.likes = extras.getInt("likes", 0);
        details.commentCount = extras.getInt("comments", 0);
        details.likeClicked = extras.getBoolean("likeclicked", false);
        // May open the comment box, or for a signed-out user the login screen, straight away.
        setCommentBoxVisible(extras.getBoolean("commentclicked", false));

        details.title = extras.getString("title");
        details.subtitle = extras.getString("subtitle");
        details.body = extras.getString("body");
        details.thumbPath = extras.getString("thumbpath");
        details.fullPath = extras.getString("fullpath");
        details.category = extras.getString("category");
        details.categoryName = extras.getString("categoryname");

        details.localizedDate = extras.getString("localizeddate");
        details.favorite = extras.getBoolean("favorite", false);

        // The article itself becomes a row flagged isArticle, and comment rows follow it in the
        // same list.
        CommentItemData article = new CommentItemData();
        article.isArticle = true;
        article.title = details.title;
        article.description = details.subtitle;
        article.body = details.body;
        article.thumbPath = details.thumbPath;
        article.fullPath = details.fullPath;
        article.category = details.category;
        if(details.items == null) {
            details.items = new ArrayList<>();
        }
        details.items.add(article);

        adapter = new DetailAdapter(this);

        adapter.setData(details, false);

        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        // This loading row stays until onLoadFinished removes it.
        adapter.addLoading();

        loadComments();

        try {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("article-id", String.valueOf(details.articleId));} catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled here, so it is not reused after the activity is
        // destroyed.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Marks the current user active when the screen is left; onResume lets that user object
        // show its lock screen if needed.
        if(AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected  void onResume(){
        super.onResume();
        if(AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }
}
