/*
 * Runs the community forum's main screen. Five category buttons each map to a server-side app id,
 * and that id decides which set of groups is fetched through CommunityLoader and shown as tabbed
 * pages in a ViewPager. Every asynchronous reply (groups, search hints, notification count)
 * arrives in onLoaded, which branches on the request type. Actions that need a signed-in user
 * first store a pending action and open the login screen; onActivityResult replays that action
 * when login returns result code 1. A search panel swaps places with the toolbar and filters a
 * hint list as the user types, and a floating menu with a dimming backdrop starts post and poll
 * creation.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import analytics.AnalyticsEvent;

import app.ads.AdSettings;
import backup.ActivityTracker;
import app.feed.ActionRequest;
import app.feed.AppPrefs;
import app.feed.KeyboardUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDetails;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.common.LoginActivity;
import com.zenrelix.community.CommunityFragment;
import com.zenrelix.community.CommunityListAdapter;
import com.zenrelix.community.CommunityLoader;
import com.zenrelix.community.CreatePollActivity;
import com.zenrelix.community.CreatePostActivity;
import com.zenrelix.community.GroupData;
import com.zenrelix.community.GroupPagerAdapter;
import com.zenrelix.community.Groups;
import com.zenrelix.community.NotificationActivity;
import com.zenrelix.community.SearchActivity;
import com.zenrelix.community.SearchHistory;
import com.zenrelix.community.SingleThreadActivity;
import com.zenrelix.community.UserProfileActivity;

import messaging.MessagingUpdater;

import app.period.ForumNotifications;
import app.period.NewsStartCounter;
import app.period.PinLockManager;
import period.ThemeManager;

import java.util.ArrayList;

/**
 * Serves as the loader callback, the pager's page listener and the hint list's click listener at
 * once, so its fields are shared state that all three callbacks read and change.
 */
public class MainCommunityActivity extends AppCompatActivity implements CommunityLoader.ResultListener, ViewPager.OnPageChangeListener, CommunityListAdapter.ItemClickListener
{
     /**
      * Icons and labels are numbered 1 to 5 in the same order as the lounge, love, health, beauty
      * and fitness buttons; selectCategory and dimSelectedCategory pick them by that number.
      */
     ImageView categoryIcon1;
     ImageView categoryIcon2;
     ImageView categoryIcon3;
     ImageView categoryIcon4;
     ImageView categoryIcon5;
     TextView categoryLabel1;
     TextView categoryLabel2;
     TextView categoryLabel3;
     TextView categoryLabel4;
     TextView categoryLabel5;

     /**
      * Set in onCreate. The active tint colours the toolbar icons and the selected category's
      * label, and the inactive tint, white at alpha 153 of 255, colours the other labels.
      */
     int activeTint;
     int inactiveTint;
     int dimmedTint;

     /**
      * Request codes given to startActivityForResult and matched in onActivityResult;
      * notifications, profile, single thread and search results share one branch there.
      */
     public static int REQUEST_NOTIFICATIONS = 1125;
     public static int REQUEST_CREATE_POST = 997;
     public static int REQUEST_CREATE_POLL = 998;
     public static int REQUEST_USER_PROFILE = 2000;
     public static int REQUEST_SINGLE_THREAD = 2001;
     public static int REQUEST_SEARCH = 2002;
     /**
      * Values stored in pendingAction while login runs; pendingAction starts at 0, which matches
      * none of them, so a login with nothing pending replays no screen.
      */
     static int ACTION_CREATE_POST = 1;
     static int ACTION_PROFILE = 2;
     static int ACTION_NOTIFICATIONS = 3;
     static int ACTION_CREATE_POLL = 4;

     /**
      * Stays null until the first group list is loaded or restored and setupPager runs.
      */
     GroupPagerAdapter pagerAdapter;

     RelativeLayout floatingMenuBackground;
     FloatingActionMenu floatingMenu;
     ViewPager pager;
     /**
      * Last group list received from the loader or read from saved state; onSaveInstanceState
      * writes it out so the pager can be rebuilt without a new fetch.
      */
     Groups groups;
     ProgressBar loadingProgress;
     ImageButton loadingErrorButton;
     RelativeLayout loadingBack;
     LinearLayout toolbarHolder;
     RelativeLayout searchHolder;
     EditText searchEdit;
     /**
      * True while the search panel replaces the toolbar; back presses, the floating menu and
      * returning activities check it to close the panel. hideSearchPanel does not clear it, so
      * each caller resets it.
      */
     boolean searchMode;
     ListView hintList;
     CommunityListAdapter hintAdapter;
     /**
      * Search history built with the app id current at onCreate time; runSearch adds each executed
      * term to it.
      */
     SearchHistory hintHelper;

     LinearLayout loungeButton;
     LinearLayout loveButton;
     LinearLayout healthButton;
     LinearLayout beautyButton;
     LinearLayout fitnessButton;

     /**
      * Starts at 4 and is replaced by selectCategory with 4 to 8. It goes into every request and
      * intent, so it must be set before fetchGroups runs.
      */
     private int appId = 4;
     private final String apiKey = "YOUR_API_KEY";
     private final String apiSecret = "YOUR_API_SECRET";
     /**
      * Index of the pager page on screen, updated by onPageSelected and reset to 0 when groups are
      * fetched again; it chooses the group that new posts and polls go to.
      */
     int selectedGroupIndex = 0;
     int pendingAction = 0;

     /**
      * 0 means no category chosen yet, so a stored position from 1 to 5 gets past selectCategory's
      * equality check on the first call.
      */
     private int selectedCategory = 0;

     /**
      * A user id above 0 counts as signed in; otherwise the profile is remembered as the pending
      * action and reopened after login.
      */
     View.OnClickListener profileClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               if (AppPrefs.getInstance().getUserId() > 0)  {
                    openProfileScreen();
               }
               else {
                    pendingAction = ACTION_PROFILE;
                    openLoginScreen();
               }
          }
     };

     View.OnClickListener notificationClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               openNotifications();
          }
     };

     /**
      * Maps each button id to category 1 to 5. Passing a null bundle makes selectCategory fetch
      * groups fresh instead of restoring them.
      */
     View.OnClickListener categoryClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
               if (view.getId() == R.id.btnlounge)
               {
                    selectCategory(1, null);
               }
               else if (view.getId() == R.id.btnlove)
               {
                    selectCategory(2, null);
               }
               else if (view.getId() == R.id.btnhealth)
               {
                    selectCategory(3, null);
               }
               else if (view.getId() == R.id.btnbeauty)
               {
                    selectCategory(4, null);
               }
               else if (view.getId() == R.id.btnfitness)
               {
                    selectCategory(5, null);
               }
          }
     };

     /**
      * Retry after a failed group load: shows the spinner again and hides the error button until
      * onLoaded reports the next result.
      */
     View.OnClickListener loadingErrorClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               fetchGroups();
               loadingProgress.setVisibility(View.VISIBLE);
               loadingErrorButton.setVisibility(View.GONE);
          }
     };

     /**
      * The result back button closes the search panel and the submit button opens it. The other
      * back button finishes the activity. Clearing the text sets it to empty, which in turn makes
      * afterTextChanged reload the unfiltered hints.
      */
     View.OnClickListener searchBarClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               if (v.getId() == R.id.back_button_result) {
                    hideSearchPanel();
                    searchMode = false;
               }
               else if (v.getId() == R.id.submit_button) {
                    showSearchPanel();
                    searchMode = true;
               }
               else if (v.getId() == R.id.back_button) {
                    finish();
               }
               else if (v.getId() == R.id.clear_text_button_result) {
                    // clear the text
                    searchEdit.setText("");
               }
          }
     };

     /**
      * After launching, closes the menu and hides its backdrop, because the menu button's own
      * listener only toggles when that button itself is tapped.
      */
     View.OnClickListener newPostClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               startCreatePostFlow();

               floatingMenu.close(true);
               floatingMenuBackground.setVisibility(View.GONE);
          }
     };

     View.OnClickListener newPollClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
               startCreatePollFlow();

               floatingMenu.close(true);
               floatingMenuBackground.setVisibility(View.GONE);
          }
     };

     /**
      * Opens the poll screen at once for a signed-in user; otherwise stores ACTION_CREATE_POLL so
      * onActivityResult opens it after a successful login.
      */
     private void startCreatePollFlow() {
          if (AppPrefs.getInstance().getUserId() > 0)  {
               openCreatePollScreen();
          }
          else {
               pendingAction = ACTION_CREATE_POLL;
               openLoginScreen();
          }
     }

     /**
      * Same sign-in gate as the poll flow, storing ACTION_CREATE_POST instead.
      */
     private void startCreatePostFlow() {
          if (AppPrefs.getInstance().getUserId() > 0)  {
               openCreatePostScreen();
          }
          else {
               pendingAction = ACTION_CREATE_POST;
               openLoginScreen();
          }
     }

     /**
      * Sends a group list request for the current appId through a new loader; the reply reaches
      * onLoaded under ACTION_GET_GROUPS and builds the pager.
      */
     private void fetchGroups() {
          Log.w("", "Fetching Groups...");
          ActionRequest actionRequest = new ActionRequest();
          actionRequest.apiKey = apiKey;
          actionRequest.apiSecret = apiSecret;
          actionRequest.appId = appId;
          actionRequest.action = ActionRequest.ACTION_GET_GROUPS;
          CommunityLoader communityLoader = new CommunityLoader(this, this);
          communityLoader.load(actionRequest);
     }

     /**
      * Sent on each change that leaves the search text non-empty; the reply goes to the hints
      * branch of onLoaded.
      */
     private void fetchSearchHints(String term) {
          ActionRequest actionRequest = new ActionRequest();
          actionRequest.apiKey = apiKey;
          actionRequest.apiSecret = apiSecret;
          actionRequest.appId = appId;
          actionRequest.action = ActionRequest.ACTION_SEARCH_HINTS;
          actionRequest.query = term;
          CommunityLoader communityLoader = new CommunityLoader(this, this);
          communityLoader.load(actionRequest);
     }

     /**
      * Includes the stored user id; a successful reply passes its count to updateNewsBadge.
      */
     private void fetchNotificationCount() {
          Log.w("", "Fetching notifications count...");
          ActionRequest actionRequest = new ActionRequest();
          actionRequest.apiKey = apiKey;
          actionRequest.apiSecret = apiSecret;
          actionRequest.appId = appId;
          actionRequest.userId = AppPrefs.getInstance().getUserId();
          actionRequest.action = ActionRequest.ACTION_NOTIFICATION_COUNT;
          CommunityLoader communityLoader = new CommunityLoader(this, this);
          communityLoader.load(actionRequest);
     }

     /**
      * Does nothing until the pager exists, since the target group comes from the adapter at
      * selectedGroupIndex. Any exception while building or starting the intent is printed and
      * swallowed.
      */
     private void openCreatePollScreen() {
          if (pagerAdapter == null) {
               return;
          }
          try {
               GroupData selGroup = pagerAdapter.getGroup(selectedGroupIndex);

               // start new topic activity
               Intent intent = new Intent(this, CreatePollActivity.class);
               Bundle bundle = new Bundle();
               bundle.putInt("groupid", selGroup.groupId);
               bundle.putString("groupname", selGroup.groupName);
               bundle.putString("apikey", apiKey);
               bundle.putString("apisecret", apiSecret);
               bundle.putInt("appid", appId);
               bundle.putInt("parentpost", 0);

               intent.putExtras(bundle);
               startActivityForResult(intent, REQUEST_CREATE_POLL);
          }
          catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Has no adapter check; any exception raised while reading the selected group or starting the
      * screen is logged instead of thrown.
      */
     private void openCreatePostScreen() {
          // start new topic activity
          try {
               GroupData selGroup = pagerAdapter.getGroup(selectedGroupIndex);

               Intent intent = new Intent(this, CreatePostActivity.class);
               Bundle bundle = new Bundle();
               bundle.putInt("groupid", selGroup.groupId);
               bundle.putString("groupname", selGroup.groupName);
               bundle.putString("apikey", apiKey);
               bundle.putString("apisecret", apiSecret);
               bundle.putInt("appid", appId);
               bundle.putInt("parentpost", 0);

               intent.putExtras(bundle);
               startActivityForResult(intent, REQUEST_CREATE_POST);
          }
          catch (Exception ex) {
               Log.e("MainForum", "createpost", ex);
          }
     }

     /**
      * Hides the keyboard before swapping the search panel back to the toolbar; it leaves
      * searchMode as it is.
      */
     private void hideSearchPanel() {
          KeyboardUtils.hideKeyboard(this, searchEdit);

          toolbarHolder.setVisibility(View.VISIBLE);
          searchHolder.setVisibility(View.GONE);
     }

     /**
      * Back closes the search panel first, then an open floating menu, and only then performs the
      * default back action, whose IllegalStateException is caught and ignored.
      */
     @Override
     public void onBackPressed() {
          if (searchMode) {
               searchMode = false;
               hideSearchPanel();
          }
          else if (floatingMenu.isOpened()) {
               floatingMenuBackground.setVisibility(View.GONE);
               floatingMenu.close(true);
          }
          else {
               try {
                    super.onBackPressed();
               } catch (IllegalStateException ignored) {
               }
          }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          // The forum theme is applied before setContentView, so the inflated layout uses it.
          ThemeManager.applyForumTheme(this);

          // init app preferences
          AppPrefs.initContext(getApplicationContext());
          // AppPrefs.initContext must run before any getInstance call. The colours, page sizes and
          // placement values set here are shared through AppPrefs with the community classes.
          Resources res = getResources();
          AppPrefs.getInstance().setCardColor(res.getColor(R.color.card_white));
          AppPrefs.getInstance().setBackColor(res.getColor(R.color.blue_grey_50));
          AppPrefs.getInstance().setPrimaryColor(ThemeManager.getPrimaryColor(this));
          AppPrefs.getInstance().setTextColor(Color.WHITE);
          AppPrefs.getInstance().setAccentColor(ThemeManager.getAccentColor(this));
     
          AppPrefs.getInstance().setPremium(false);

          AppPrefs.getInstance().setPageSizeMedium(AdSettings.getNativeStep(getApplicationContext()));
          AppPrefs.getInstance().setPageSizeSmall(AdSettings.getNativeFirst(getApplicationContext()));
          // Records the time the forum was opened in milliseconds; onPause writes it again when
          // the screen is left.
          AppPrefs.getInstance().setLastCommunityTimestamp("" + System.currentTimeMillis());
          AppPrefs.getInstance().setCommunityPlacementId("YOUR_AD_UNIT_ID");
          AppPrefs.getInstance().setCommunityPlacementNoMediationId("");
          AppPrefs.getInstance().setCurrentUser(PinLockManager.getInstance());
          AppPrefs.getInstance().setFileProviderAuthority("com.zenrelix.periodlite.attach.fileprovider");

          // Views exist only after this call, so every findViewById below depends on it.
          setContentView(R.layout.forum_main);

          NewsStartCounter.resetForum();

          activeTint = Color.WHITE;
          // Alpha 153 of 255 gives about 60 percent opaque white for unselected category labels.
          inactiveTint = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, 153);
          dimmedTint = androidx.core.graphics.ColorUtils.setAlphaComponent(activeTint, 96);

          TabLayout tabStrip = findViewById(R.id.sliding_tabs);
          tabStrip.setSelectedTabIndicatorColor(Color.WHITE);

          loadingBack = findViewById(R.id.loadingback);
          loadingProgress = findViewById(R.id.loadingprogress);
          loadingErrorButton = findViewById(R.id.loadingerror);
          loadingErrorButton.setOnClickListener(loadingErrorClickListener);

          ImageButton searchButton = findViewById(R.id.submit_button);
          searchButton.setOnClickListener(searchBarClickListener);

          ImageButton profileButton = findViewById(R.id.profile_button);
          profileButton.setOnClickListener(profileClickListener);

          ImageButton notificationButton = findViewById(R.id.notification_button);
          notificationButton.setOnClickListener(notificationClickListener);

          categoryIcon1 = findViewById(R.id.imgcat1);
          categoryIcon2 = findViewById(R.id.imgcat2);
          categoryIcon3 = findViewById(R.id.imgcat3);
          categoryIcon4 = findViewById(R.id.imgcat4);
          categoryIcon5 = findViewById(R.id.imgcat5);

          categoryLabel1 = findViewById(R.id.txtcat1);
          categoryLabel2 = findViewById(R.id.txtcat2);
          categoryLabel3 = findViewById(R.id.txtcat3);
          categoryLabel4 = findViewById(R.id.txtcat4);
          categoryLabel5 = findViewById(R.id.txtcat5);

          loungeButton = findViewById(R.id.btnlounge);
          loungeButton.setOnClickListener(categoryClickListener);
          loveButton = findViewById(R.id.btnlove);
          loveButton.setOnClickListener(categoryClickListener);
          healthButton = findViewById(R.id.btnhealth);
          healthButton.setOnClickListener(categoryClickListener);
          beautyButton = findViewById(R.id.btnbeauty);
          beautyButton.setOnClickListener(categoryClickListener);
          fitnessButton = findViewById(R.id.btnfitness);
          fitnessButton.setOnClickListener(categoryClickListener);

          // Built while appId still holds its starting value of 4, because selectCategory runs
          // further down.
          hintHelper = new SearchHistory(appId, this);

          hintAdapter = new CommunityListAdapter(this, 0, hintHelper, this);
          hintList = findViewById(R.id.hint_list);
          hintList.setAdapter(hintAdapter);

          // search page
          ImageButton backButton = findViewById(R.id.back_button_result);
          backButton.setOnClickListener(searchBarClickListener);
          ImageButton backButton2 = findViewById(R.id.back_button);
          backButton2.setOnClickListener(searchBarClickListener);

          ImageButton clearButton = findViewById(R.id.clear_text_button_result);
          clearButton.setOnClickListener(searchBarClickListener);

          // Needs the category icons and labels found above; it dims all five before
          // selectCategory highlights one.
          applyTheme();

          searchEdit = findViewById(R.id.search_edit);
          // On the keyboard's search action a non-empty term is searched; returning false leaves
          // the editor's default handling in place.
          searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
               @Override
               public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                         String term = searchEdit.getText().toString();
                         if (term.length() > 0) {
                              runSearch(term);
                         }
                    }
                    return false;
               }
          });

          searchEdit.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {

               }

               // Non-empty text filters the local hints at once and also asks the server for more;
               // empty text restores the full hint list.
               @Override
               public void afterTextChanged(Editable s) {
                    String term = s.toString();
                    if (term.length() > 0) {
                         // search hints
                         hintAdapter.filter(term);

                         fetchSearchHints(term);
                    }
                    else {
                         hintAdapter.reload();
                    }
               }
          });

          // Both holders must be found before any code path calls showSearchPanel or
          // hideSearchPanel.
          toolbarHolder = findViewById(R.id.toolbar_holder);
          searchHolder = findViewById(R.id.search_holder);

          // Restores the last chosen category, which sets appId and either fetches groups or
          // rebuilds them from the saved bundle.
          selectCategory(AppPrefs.getInstance().getLastCategoryPosition(), savedInstanceState);

          fetchNotificationCount();

          // Launching with the extra "forum_notifications" set to true goes straight to
          // notifications, through the login gate if needed.
          Intent rootIntent = getIntent();
          if (rootIntent != null) {
               boolean jumpToNotifications = rootIntent.getBooleanExtra("forum_notifications", false);
               if (jumpToNotifications) {
                    openNotifications();
               }
          }

          floatingMenuBackground = findViewById(R.id.floating_menu_background);
          floatingMenu = findViewById(R.id.floating_menu);
          // Opening the menu closes an open search panel and shows the backdrop; closing hides the
          // backdrop again.
          floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if(floatingMenu.isOpened()) {
                         floatingMenu.close(true);
                         floatingMenuBackground.setVisibility(View.GONE);
                    }
                    else {
                         floatingMenu.open(true);

                         if (searchMode) {
                              searchMode = false;
                              hideSearchPanel();
                         }

                         floatingMenuBackground.setVisibility(View.VISIBLE);
                    }
               }
          });

          FloatingActionButton newPostButton = findViewById(R.id.new_post);
          newPostButton.setOnClickListener(newPostClickListener);

          FloatingActionButton newPollButton = findViewById(R.id.new_poll);
          newPollButton.setOnClickListener(newPollClickListener);

          // Tapping the dimmed backdrop outside the menu closes the menu.
          floatingMenuBackground.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    floatingMenuBackground.setVisibility(View.GONE);
                    floatingMenu.close(true);
               }
          });
     }

     /**
      * Reports the pause to the activity tracker and pin lock, then stores the leave time; a
      * failure there is only logged.
      */
     @Override
     protected void onPause() {
          super.onPause();
          ActivityTracker.activityPaused();
          PinLockManager.getInstance().markActive();
          try {
               AppPrefs.getInstance().setLastCommunityTimestamp("" + System.currentTimeMillis());

          }
          catch (Exception ex) {
               Log.e("Forum", "setLastTime", ex);
          }
     }

     /**
      * Reports the resume and lets the pin lock manager show its lock screen when it decides one
      * is needed.
      */
     @Override
     protected void onResume() {
          super.onResume();
          ActivityTracker.activityResumed();
          PinLockManager.getInstance().showLockIfNeeded(this);
     }

     /**
      * Opens the results screen, then closes the panel and empties the field, which reloads the
      * unfiltered hints, and finally stores the term in history.
      */
     private void runSearch(String term) {
          openSearchScreen(term);

          hideSearchPanel();
          searchEdit.setText("");
          searchMode = false;

          hintHelper.add(term);
     }

     /**
      * Full opacity marks the selected category; dimCategoryIcon uses 0.4 for the rest.
      */
     private void highlightCategoryIcon(ImageView icon) {
          icon.setAlpha(1.0f);
     }

     /**
      * Needs groups to be non-null. A new adapter is built from groups.groups each time, and the
      * tab strip is tied to the pager so tabs follow the group list.
      */
     private void setupPager() {
          FragmentManager manager = getSupportFragmentManager();

          // Get the ViewPager and set it's PagerAdapter so that it can display items
          pager = findViewById(R.id.pager);

          pagerAdapter = new GroupPagerAdapter(manager, getApplicationContext(), appId, apiKey, apiSecret, groups.groups);
          pager.setAdapter(pagerAdapter);

          // Give the TabLayout the ViewPager
          TabLayout tabLayout = findViewById(R.id.sliding_tabs);
          tabLayout.setupWithViewPager(pager);

          pager.setOnPageChangeListener(this);
     }

     /**
      * Swaps in the search panel, focuses the field and shows the keyboard, then reloads the hints
      * so history shows before anything is typed.
      */
     private void showSearchPanel() {
          toolbarHolder.setVisibility(View.GONE);
          searchHolder.setVisibility(View.VISIBLE);
          searchEdit.setFocusable(true);
          searchEdit.requestFocus();
          KeyboardUtils.showKeyboard(this, searchEdit);
          hintAdapter.reload();
          hintAdapter.notifyDataSetChanged();
     }

     /**
      * Tints the back, search, profile and notification buttons with the active tint, then dims
      * all five category icons and labels as a starting state.
      */
     private void applyTheme() {
          Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
          drawable.setColorFilter(activeTint, PorterDuff.Mode.SRC_ATOP);
          ImageButton backButtonEnabled = findViewById(R.id.back_button);
          backButtonEnabled.setImageDrawable(drawable);

          ImageButton searchButtonEnabled = findViewById(R.id.submit_button);
          searchButtonEnabled.setColorFilter(activeTint, PorterDuff.Mode.SRC_ATOP);

          ImageButton profileButtonEnabled = findViewById(R.id.profile_button);
          profileButtonEnabled.setColorFilter(activeTint, PorterDuff.Mode.SRC_ATOP);

          ImageButton notificationButtonEnabled = findViewById(R.id.notification_button);
          notificationButtonEnabled.setColorFilter(activeTint, PorterDuff.Mode.SRC_ATOP);

          categoryIcon1.setColorFilter(activeTint);
          dimCategoryIcon(categoryIcon1);
          categoryIcon2.setColorFilter(activeTint);
          dimCategoryIcon(categoryIcon2);
          categoryIcon3.setColorFilter(activeTint);
          dimCategoryIcon(categoryIcon3);
          categoryIcon4.setColorFilter(activeTint);
          dimCategoryIcon(categoryIcon4);
          categoryIcon5.setColorFilter(activeTint);
          dimCategoryIcon(categoryIcon5);

          categoryLabel1.setTextColor(inactiveTint);
          categoryLabel2.setTextColor(inactiveTint);
          categoryLabel3.setTextColor(inactiveTint);
          categoryLabel4.setTextColor(inactiveTint);
          categoryLabel5.setTextColor(inactiveTint);
     }

     private void dimCategoryIcon(ImageView icon) {
          icon.setAlpha(0.4f);
     }

     /**
      * Undoes the highlight of the current category; with selectedCategory 0 no case matches and
      * nothing changes.
      */
     private void dimSelectedCategory() {
          switch (selectedCategory) {
               case 1:
                    dimCategoryIcon(categoryIcon1);
                    categoryLabel1.setTextColor(inactiveTint);
                    break;
               case 2:
                    dimCategoryIcon(categoryIcon2);
                    categoryLabel2.setTextColor(inactiveTint);
                    break;
               case 3:
                    dimCategoryIcon(categoryIcon3);
                    categoryLabel3.setTextColor(inactiveTint);
                    break;
               case 4:
                    dimCategoryIcon(categoryIcon4);
                    categoryLabel4.setTextColor(inactiveTint);
                    break;
               case 5:
                    dimCategoryIcon(categoryIcon5);
                    categoryLabel5.setTextColor(inactiveTint);
                    break;
          }
     }

     /**
      * Each hint row's tag holds its ItemData. A search entry fills the field and runs that
      * search; any other entry opens its thread.
      */
     @Override
     public void OnItemclick(View v) {
          ItemData idata = (ItemData) v.getTag();
          if (idata != null) {
               if (idata.isSearchItem) {
                    searchEdit.setText(idata.searchText);
                    runSearch(idata.searchText);
               }
               else {
                    openThread(idata);
               }
          }
     }

     /**
      * Only ACTION_GET_GROUPS sets up the pager; on failure the spinner gives way to the retry
      * button. The count and hint replies are checked separately, so a groups reply passes through
      * those checks without effect.
      */
     @Override
     public void onLoaded(int requestType, boolean result, int count, ArrayList<ItemData> feed, Groups newGroups) {
          if (requestType == ActionRequest.ACTION_GET_GROUPS) {
               if (result) {

                    this.groups = newGroups;

                    loadingProgress.setVisibility(View.GONE);
                    loadingBack.setVisibility(View.GONE);

                    setupPager();
               }
               else {
                    loadingProgress.setVisibility(View.GONE);
                    loadingErrorButton.setVisibility(View.VISIBLE);
               }
          }

          if (requestType == ActionRequest.ACTION_NOTIFICATION_COUNT)
          {
               if (result) {

                    updateNewsBadge(count);
               }
          }
          else if (requestType == ActionRequest.ACTION_SEARCH_HINTS) {
               // Non-empty server hints are merged by keepPinnedOnTop. Otherwise the list falls
               // back to filtering locally on the field's current text, or to a full reload when
               // the field is empty.
               if (feed != null && feed.size() > 0) {
                    hintAdapter.keepPinnedOnTop(feed);
               }
               else {
                    String text = searchEdit.getText().toString();
                    if (text.length() > 0) {
                         hintAdapter.filter(text);
                    }
                    else {
                         hintAdapter.reload();
                    }
               }
          }
     }

     /**
      * A login result of 1 replays the stored pending action, then runs the messaging update and
      * logs a "forum" analytics event.
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          if (requestCode == LoginActivity.signInRequestCode) {
               if (resultCode == 1) {
                    if (pendingAction == ACTION_CREATE_POST) {
                         // New post
                         openCreatePostScreen();
                    } else if (pendingAction == ACTION_CREATE_POLL) {
                         // New poll
                         openCreatePollScreen();
                    } else if (pendingAction == ACTION_PROFILE) {
                         openProfileScreen();
                    } else if (pendingAction == ACTION_NOTIFICATIONS) {
                         openNotificationsScreen();
                    }

                    MessagingUpdater.updateIfNeeded();
                    Analytics.logEvent(new AnalyticsEvent("forum"));
               }
          }
          else if (requestCode == REQUEST_CREATE_POST) {
               // Reads the "itemdata" extra and passes it to the fragment of the selected page,
               // then schedules the forum alarm and runs the messaging update.
               if (resultCode == 1) {
                    ItemData newItem = data.getParcelableExtra("itemdata");

                    CommunityFragment fragment = (CommunityFragment) pagerAdapter.instantiateItem(pager, selectedGroupIndex);
                    if (fragment != null) {
                         fragment.removeItem(newItem);
                    }

                    ForumNotifications.scheduleForumAlarm();

                    MessagingUpdater.updateIfNeeded();
               }
          }
          else if (requestCode == REQUEST_CREATE_POLL) {
               if (resultCode == 1) {
                    ItemData newItem = data.getParcelableExtra("itemdata");

                    CommunityFragment fragment = (CommunityFragment) pagerAdapter.instantiateItem(pager, selectedGroupIndex);
                    if (fragment != null) {
                         fragment.removeItem(newItem);
                    }

                    ForumNotifications.scheduleForumAlarm();

                    MessagingUpdater.updateIfNeeded();
               }
          }
          else if (requestCode == REQUEST_NOTIFICATIONS || requestCode == REQUEST_USER_PROFILE || requestCode == REQUEST_SINGLE_THREAD || requestCode == REQUEST_SEARCH) {
               // Returning from notifications clears the badge and reschedules the forum alarm,
               // whatever the result code.
               if (requestCode == REQUEST_NOTIFICATIONS) {
                    updateNewsBadge(0);

                    ForumNotifications.scheduleForumAlarm();
               }
               // With RESULT_OK and both data and groups present, groups are fetched again only
               // when the returned "groupid" matches a loaded group; a missing extra reads as -1.
               // Without data or groups the fetch always happens. An open search panel is then
               // closed.
               if (resultCode == Activity.RESULT_OK) {
                    if (data != null && groups != null) {
                         int groupId = data.getIntExtra("groupid", -1);
                         for (GroupData group : groups.groups) {
                              if (group.groupId == groupId) {
                                   restoreGroups(null);
                                   break;
                              }
                         }
                    }
                    else {
                         restoreGroups(null);
                    }
                    if (searchMode) {
                         searchMode = false;
                         hideSearchPanel();
                    }
               }
          }
     }

     /**
      * Copies the item's fields into ItemDetails; media is copied only when the list is non-empty,
      * otherwise details.media keeps its default. Both objects go to the thread screen as
      * parcelables.
      */
     private void openThread(ItemData itemData) {
          ItemDetails details = new ItemDetails();

          details.apiKey = apiKey;
          details.apiSecret = apiSecret;
          details.appId = itemData.applicationId;
          details.groupId = itemData.groupId;
          details.groupName = itemData.groupName;
          details.articleId = itemData.id;
          details.userId = itemData.userId;
          details.userName = itemData.userName;
          details.userThumb = itemData.userThumb;
          details.userLevel = itemData.userLevel;
          details.title = itemData.title;
          details.body = itemData.body;
          details.likes = itemData.likes;
          details.commentCount = itemData.commentCount;
          details.date = itemData.dateCreated;

          if (itemData.media != null && itemData.media.size() > 0) {
               details.media = itemData.media;
          }

          Intent intent = new Intent(this, SingleThreadActivity.class);
          Bundle bundle = new Bundle();
          bundle.putParcelable("detail", details);
          bundle.putParcelable("nid", itemData);
          intent.putExtras(bundle);

          startActivityForResult(intent, REQUEST_SINGLE_THREAD);
     }

     /**
      * Groups are saved under "groups", the key restoreGroups reads when the activity is
      * recreated.
      */
     @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
               if (groups != null) {
                    outState.putParcelable("groups", groups);
               }
    }

     /**
      * A null bundle always fetches and resets the page index to 0. A bundle without groups
      * fetches too. Saved groups rebuild the pager at once and hide the loading views without a
      * network request.
      */
     private void restoreGroups(Bundle savedInstanceState) {
          if (savedInstanceState == null) {
               fetchGroups();
               selectedGroupIndex = 0;
          }
          else {
               groups = savedInstanceState.getParcelable("groups");
               if (groups == null) {
                    fetchGroups();
               }
               else {
                    loadingProgress.setVisibility(View.GONE);
                    loadingBack.setVisibility(View.GONE);
                    setupPager();
               }
          }
     }

     /**
      * Passes the app id under "applicationid", while the other screens read it as "appid".
      */
     private void openLoginScreen() {
          Intent intent = new Intent(this, LoginActivity.class);
          intent.putExtra("apikey", apiKey);
          intent.putExtra("apisecret", apiSecret);
          intent.putExtra("applicationid", appId);
          startActivityForResult(intent, LoginActivity.signInRequestCode);
     }

     private void openNotificationsScreen() {
          Intent intent = new Intent(this, NotificationActivity.class);
          intent.putExtra("apikey", apiKey);
          intent.putExtra("apisecret", apiSecret);
          intent.putExtra("appid", appId);

          startActivityForResult(intent, REQUEST_NOTIFICATIONS);
     }

     private void openSearchScreen(String term) {
          Intent intent = new Intent(this, SearchActivity.class);
          intent.putExtra("apikey", apiKey);
          intent.putExtra("apisecret", apiSecret);
          intent.putExtra("appid", appId);
          intent.putExtra("query", term);

          startActivityForResult(intent, REQUEST_SEARCH);
     }

     private void openProfileScreen() {
          Intent intent = new Intent(this, UserProfileActivity.class);
          intent.putExtra("apikey", apiKey);
          intent.putExtra("apisecret", apiSecret);
          intent.putExtra("appid", appId);
          intent.putExtra("userid", AppPrefs.getInstance().getUserId());
          intent.putExtra("username", AppPrefs.getInstance().getUserName());
          intent.putExtra("userthumb", AppPrefs.getInstance().getUserPhoto());

          startActivityForResult(intent, REQUEST_USER_PROFILE);
     }

     /**
      * Clears the badge before the login check, so it is cleared even when the user still has to
      * sign in.
      */
     private void openNotifications() {
          updateNewsBadge(0);
          if (AppPrefs.getInstance().getUserId() > 0)  {
               openNotificationsScreen();
          }
          else {
               pendingAction = ACTION_NOTIFICATIONS;
               openLoginScreen();
          }
     }


     /**
      * Choosing the current category again returns early and does not refetch. Otherwise the old
      * highlight is removed and the new one applied. Categories 1 to 5 map to app ids 4 to 8, so
      * health, category 3, loads groups for app id 6. The choice is stored in AppPrefs for the
      * next launch.
      */
     private void selectCategory(int category, Bundle savedInstanceState) {
          if (selectedCategory == category) {
               return;
          }

          dimSelectedCategory();
          switch (category) {
               case 1:
                    appId = 4;
                    highlightCategoryIcon(categoryIcon1);
                    categoryLabel1.setTextColor(activeTint);
                    break;
               case 2:
                    appId = 5;
                    highlightCategoryIcon(categoryIcon2);
                    categoryLabel2.setTextColor(activeTint);
                    break;
               case 3:
                    appId = 6;
                    highlightCategoryIcon(categoryIcon3);
                    categoryLabel3.setTextColor(activeTint);
                    break;
               case 4:
                    appId = 7;
                    highlightCategoryIcon(categoryIcon4);
                    categoryLabel4.setTextColor(activeTint);
                    break;
               case 5:
                    appId = 8;
                    highlightCategoryIcon(categoryIcon5);
                    categoryLabel5.setTextColor(activeTint);
                    break;
          }

          AppPrefs.getInstance().setLastCategoryPosition(category);
          selectedCategory = category;

          // Runs after appId changes, so the fetch or restore uses the new category's id.
          restoreGroups(savedInstanceState);
     }


     @Override
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

     }

     @Override
     public void onPageScrollStateChanged(int position) {
     }

     // remembers the currently shown group page
     @Override
     public void onPageSelected(int groupIndex) {
          selectedGroupIndex = groupIndex;
     }

     /**
      * 0 hides the badge but keeps its space. A negative number shows a fixed symbol. Counts from
      * 1 to 999 show as digits, so 42 shows "42", while 1000 or more, say 1500, shows the same
      * symbol.
      */
     public void updateNewsBadge(int number) {
          FrameLayout newsBadge = findViewById(R.id.news_count_bagde);
          TextView newsBatgeText = findViewById(R.id.news_count_text);
          if (number == 0) {
               newsBadge.setVisibility(View.INVISIBLE);
          }
          else if (number < 0) {
               newsBadge.setVisibility(View.VISIBLE);
               newsBatgeText.setText("\u2661");
          }
          else {
               newsBadge.setVisibility(View.VISIBLE);
               if (number < 1000) {
                    newsBatgeText.setText(String.valueOf(number));
               }
               else {
                    newsBatgeText.setText("\u2661");
               }
          }
     }
}
