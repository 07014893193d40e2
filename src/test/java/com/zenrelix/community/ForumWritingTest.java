/*
 * Tests the forum's write paths under Robolectric against a StandInServer on loopback: login,
 * renaming, posts with and without photos, polls and votes, reports, deletes, blocks, likes and
 * sharing. The first setUp builds the server with a ForumHandler, a ForumWriteHandler that shares
 * it and a FeedHandler, all static, so users, posts and reports written by one test are still
 * there for later ones. Each test logs in with its own email and reads the newest rows. After an
 * action, waitFor idles the main looper until a condition holds. The test then reads the outcome
 * back through group(), which fetches a group's first page over HTTP, or through the writer's
 * users and reports maps.
 */
package com.zenrelix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommunityUpdater;
import com.zenrelix.common.HttpClient;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.LoginActivity;
import com.zenrelix.common.ShareActivity;
import com.zenrelix.periodlite.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.feed.ActionRequest;
import app.feed.AppPrefs;
import app.period.TestState;
import standin.server.FeedHandler;
import standin.server.ForumHandler;
import standin.server.ForumWriteHandler;
import standin.server.StandInServer;

/** The forum's writing jobs against the forum stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ForumWritingTest {
    /**
     * Static, so all tests share one server and the data they write.
     */
    static StandInServer server;
    static ForumHandler forum;
    /**
     * Shares the forum handler, so posts it stores come back in the forum's reads; tests read its
     * users and reports maps directly.
     */
    static ForumWriteHandler writer;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Result string of the latest rename, null until the updater's callback sets it.
     */
    String status;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            forum = new ForumHandler();
            forum.load(new String(Files.readAllBytes(Paths.get("stubs/standin/server/forum-posts.json")), "UTF-8"));
            server.add("/forum", forum);
            // addTo registers the writer's routes on the same server and gives it the forum
            // handler.
            writer = ForumWriteHandler.addTo(server, forum);
            FeedHandler feed = new FeedHandler();
            feed.forum = forum;
            // Articles 1-4 share their ids with posts 1-4: the forum's likes still reach the posts.
            feed.load(new String(Files.readAllBytes(Paths.get("stubs/standin/server/feed-articles.json")), "UTF-8"));
            server.add("/feed", feed);
        }
        // Set before every test and read again by AppConfig.init after TestState.reset has cleared
        // the app's state.
        System.setProperty("forum.url", server.url() + "/forum");
        System.setProperty("feed.url", server.url() + "/feed");
        TestState.reset();
        AppConfig.init(context);
    }

    /**
     * Checks the condition before each sleep, up to 500 turns of 10 ms, idling the main looper
     * each turn; on timeout it simply returns, so the caller's next assert reports the failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Google sign-in, then the forum login; returns the forum's user id. */
    public static int logIn(String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The preset account is what the Google sign-in flow picks up, so no real sign-in happens.
        GoogleSignIn.setSignedInAccount(GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        Intent start = new Intent(context, LoginActivity.class).putExtra("apikey", "k").putExtra("apisecret", "s")
                .putExtra("applicationid", 3);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        login.findViewById(R.id.google_sign_in_button).performClick();
        // Answers the sign-in activity the button started with RESULT_OK, which lets the login go
        // on to the forum.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The login screen finishes once the forum login is done; result code 1 marks a successful
        // login.
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        // Read from AppPrefs, where the login stored it.
        return AppPrefs.getInstance().getUserId();
    }

    @Test
    public void logInToTheForumAndChangeTheUserName() throws Exception {
        // The forum's user name is the part of the email before the @.
        int userId = logIn("ann@mail.example");
        assertTrue(userId > 0);
        assertEquals("ann", AppPrefs.getInstance().getUserName());
        // Logging in with a second email creates a second user, whose name the first user then
        // cannot take.
        logIn("bea@mail.example");

        // Bea's name is taken; a free one is stored by the forum.
        assertEquals("usernameTaken", rename(userId, "bea"));
        assertEquals("success", rename(userId, "Annie"));
        assertEquals("Annie", writer.users.get(userId).getString("name"));
    }

    /**
     * Runs UPDATE_USERNAME through CommunityUpdater and returns the callback's result string, or
     * null if none came within about 5 s.
     */
    String rename(int userId, String name) throws Exception {
        status = null;
        ActionRequest request = new ActionRequest();
        request.action = ActionRequest.UPDATE_USERNAME;
        request.userId = userId;
        request.displayName = name;
        new CommunityUpdater((action, success, id, result, items) -> status = result, context, null).runAction(request);
        waitFor(() -> status != null);
        return status;
    }

    /**
     * Opens the composer for group 2 with parentpost 0 for a new post or a post id for a reply,
     * types title and body, sends, and waits until the screen finishes with result code 1.
     */
    CreatePostActivity compose(String title, String body, Uri photo, int parent) throws Exception {
        Intent start = new Intent(context, CreatePostActivity.class).putExtra("apikey", "k").putExtra("apisecret", "s")
                .putExtra("appid", 3).putExtra("groupid", 2).putExtra("groupname", "Health").putExtra("parentpost", parent);
        CreatePostActivity screen = Robolectric.buildActivity(CreatePostActivity.class, start).setup().get();
        if (photo != null) {
            // The photo is handed in through onActivityResult with request code 2.
            screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));
        }
        screen.titleInput.setText(title);
        screen.bodyInput.setText(body);
        screen.findViewById(R.id.send_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        return screen;
    }

    /**
     * Writes a 40 by 30 RGB image, all black as a new BufferedImage is, to a temp PNG and returns
     * its file Uri.
     */
    static Uri photo() throws Exception {
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return Uri.fromFile(png);
    }

    /** The group's first page from the forum, newest first. */
    JSONArray group(int id) throws Exception {
        // The current user's id goes into the path, so the answer is that user's view; the
        // blocking test relies on this to see a blocked poster's posts vanish.
        return new JSONArray(new HttpClient().get(server.url() + "/forum/posts/" + id + "/userid/" + AppPrefs.getInstance().getUserId()).body);
    }

    @Test
    public void postsWithTextAndWithAPhotoAppearInTheirGroup() throws Exception {
        int me = logIn("cat@mail.example");
        // A body under 10 characters is refused on the screen and nothing is sent.
        CreatePostActivity tooShort = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent(context, CreatePostActivity.class).putExtra("groupid", 2)).setup().get();
        tooShort.titleInput.setText("Tea");
        // "Mint." is 5 characters, under the 10 allowed.
        tooShort.bodyInput.setText("Mint.");
        tooShort.findViewById(R.id.send_button).performClick();
        assertEquals(context.getString(R.string.forum_body_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(tooShort.isFinishing());

        compose("Tea notes", "Mint tea helps me most.", null, 0);
        // The result intent carries the new row as an ItemData under "itemdata".
        ItemData walk = shadowOf(compose("My walk", "A photo from the park today.", photo(), 0)).getResultIntent()
                .getParcelableExtra("itemdata");

        // Newest first: the photo post is at index 0 and the text post at 1.
        JSONArray posts = group(2);
        assertEquals(posts.getJSONObject(0).getInt("post_id"), walk.id);
        assertEquals(1, walk.media.size());
        assertEquals("My walk", posts.getJSONObject(0).getString("title"));
        // The new row shows its photo's thumbnail at once; read back, the photo opens in the viewer.
        JSONObject media = new JSONArray(posts.getJSONObject(0).getString("media")).getJSONObject(0);
        assertEquals(media.getString("thumbpath"), walk.media.get(0).thumbPath);
        // The full path is checked on the row that a "park" search reads back.
        assertEquals(media.getString("fullpath"), postList("park").adapter.items.get(0).media.get(0).fullPath);
        assertEquals("Tea notes", posts.getJSONObject(1).getString("title"));
        assertEquals("cat", posts.getJSONObject(1).getString("name"));

        // A profile photo goes up the same way, rotated first.
        Intent start = new Intent(context, UploadPhotoActivity.class).putExtra("imagedata", photo().toString());
        // The photo is passed as a Uri string in "imagedata".
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, start).setup().get();
        upload.findViewById(R.id.rotate_button).performClick();
        upload.findViewById(R.id.send_button).performClick();
        waitFor(upload::isFinishing);
        // The result's "url" extra is a JSON string; its fullpath must equal the thumbpath stored
        // on the user.
        String url = new JSONObject(shadowOf(upload).getResultIntent().getStringExtra("url")).getString("fullpath");
        assertEquals(url, writer.users.get(me).getString("thumbpath"));
    }

    /** A post list as the app shows one (the search screen's); the tests act on it as its buttons do. */
    CommunityFragment postList() throws Exception {
        return postList("hello");
    }

    CommunityFragment postList(String query) throws Exception {
        return postList(Robolectric.buildActivity(SearchActivity.class, search(query)).setup().get());
    }

    Intent search(String query) {
        // Same application id 3 as the login, with the query the search screen runs on start.
        return new Intent(context, SearchActivity.class).putExtra("appid", 3).putExtra("apikey", "k")
                .putExtra("apisecret", "s").putExtra("query", query);
    }

    /** The search screen's post list, once its first page is shown. */
    CommunityFragment postList(SearchActivity search) throws Exception {
        // A one-element array lets the lambda store the fragment it finds; the lookup runs again
        // on each poll, and on timeout the result may be null or still loading.
        CommunityFragment[] list = {null};
        waitFor(() -> (list[0] = (CommunityFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.community_fragment_holder)) != null && list[0].adapter != null && !list[0].isLoading);
        return list[0];
    }

    /** The votes of the second option of the newest poll in the first group. */
    int gingerVotes() {
        try {
            // Any failure, such as no poll at the top of group 1, gives -1, so waitFor keeps
            // polling.
            return new JSONArray(group(1).getJSONObject(0).getString("polldata")).getJSONObject(1).getInt("votes");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Whether the group's first page holds the text, as the forum answers now. */
    boolean shows(int group, String text) {
        try {
            // A plain substring match over the group's JSON text; any error counts as not shown.
            return group(group).toString().contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aPollIsCreatedAndItsCountsFollowTheVotes() throws Exception {
        logIn("dee@mail.example");
        Intent start = new Intent(context, CreatePollActivity.class).putExtra("apikey", "k").putExtra("apisecret", "s")
                .putExtra("appid", 3).putExtra("groupid", 1).putExtra("groupname", "Lounge");
        CreatePollActivity form = Robolectric.buildActivity(CreatePollActivity.class, start).setup().get();
        form.titleEdit.setText("Best tea?");
        form.firstChoiceEdit.setText("Mint");
        form.secondChoiceEdit.setText("Ginger");
        // The photo goes in under request code 800; the form then starts EditPhotoActivity for a
        // result, whose confirm is pressed, and code 802 with no data returns from it.
        form.onActivityResult(800, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(EditPhotoActivity.class, crop).setup().get().findViewById(R.id.forum_confirm_button).performClick();
        form.onActivityResult(802, Activity.RESULT_OK, null);
        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());

        JSONObject poll = group(1).getJSONObject(0);
        assertEquals("Best tea?", poll.getString("title"));
        JSONObject ginger = new JSONArray(poll.getString("polldata")).getJSONObject(1);
        ItemData row = shadowOf(form).getResultIntent().getParcelableExtra("itemdata");
        // Type 1 marks a poll row; its option ids must match the forum's.
        assertEquals(1, row.type);
        assertEquals(ginger.getInt("id"), row.pollOptions.get(1).id);
        assertEquals("Ginger", ginger.getString("option_title"));
        // The first option's photo was uploaded and is now served under /image/.
        assertTrue(new JSONArray(poll.getString("polldata")).getJSONObject(0).getString("option_image").contains("/image/"));
        // Votes as the poll card casts them: 1 votes, 0 takes a vote back.
        CommunityFragment list = postList();
        // Each step is {action, expected votes}: a vote brings Ginger to 1, a second vote to 2,
        // and a take-back to 1; each step waits for the forum's count.
        for (int[] step : new int[][]{{1, 1}, {1, 2}, {0, 1}}) {
            list.trackItemAction(list.adapter.items.get(0), ginger.getInt("id"), step[0]);
            waitFor(() -> gingerVotes() == step[1]);
        }
        assertEquals(1, gingerVotes());
    }

    @Test
    public void aPollPhotoTheUserRemovedIsNotSent() throws Exception {
        logIn("dot@mail.example");
        Intent start = new Intent(context, CreatePollActivity.class).putExtra("apikey", "k").putExtra("apisecret", "s")
                .putExtra("appid", 3).putExtra("groupid", 1).putExtra("groupname", "Lounge");
        CreatePollActivity form = Robolectric.buildActivity(CreatePollActivity.class, start).setup().get();
        form.titleEdit.setText("Best nap?");
        form.firstChoiceEdit.setText("Short");
        form.secondChoiceEdit.setText("Long");
        // Adds a third choice row, which is removed below after the second row gets a photo.
        form.addChoiceButton.performClick();
        // A photo on the second choice's row, then the third row removed: the photo shows large.
        View second = form.choicesContainer.getChildAt(1);
        second.findViewById(R.id.choice_add_photo_button).performClick();
        // Request code 801 brings the photo for the choice whose photo button was pressed.
        form.onActivityResult(801, Activity.RESULT_OK, new Intent().setData(photo()));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(EditPhotoActivity.class, crop).setup().get().findViewById(R.id.forum_confirm_button).performClick();
        form.onActivityResult(802, Activity.RESULT_OK, null);
        form.choicesContainer.getChildAt(2).findViewById(R.id.choice_remove_button).performClick();
        // Lets a second of delayed main-looper work run after the row is removed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, form.previewImage.getVisibility());
        // Removing the shown photo must keep it out of what is sent: both options arrive with an
        // empty option_image.
        form.removePhotoButton.performClick();
        form.findViewById(R.id.submit_button).performClick();
        waitFor(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());

        JSONObject poll = group(1).getJSONObject(0);
        assertEquals("Best nap?", poll.getString("title"));
        JSONArray options = new JSONArray(poll.getString("polldata"));
        assertEquals(2, options.length());
        for (int i = 0; i < options.length(); i++) {
            assertEquals("", options.getJSONObject(i).getString("option_image"));
        }
    }

    Boolean delete(int postId) throws Exception {
        // Holds the deleter's result; null until its callback runs, and still null if it never
        // does within the wait.
        Boolean[] deleted = {null};
        DeletePostParams params = new DeletePostParams();
        // Deletes on behalf of the user now logged in.
        params.userId = AppPrefs.getInstance().getUserId();
        params.postId = postId;
        new PostDeleter(result -> deleted[0] = result, context).deletePost(params);
        waitFor(() -> deleted[0] != null);
        return deleted[0];
    }

    /** Taps the view and returns the dialog it opens, once the main looper has shown it. */
    public static android.app.AlertDialog dialogOf(View tapped) {
        tapped.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's OK and lets the main looper run what it starts. */
    public static void ok(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports the first post a search finds: its more button, the reason chosen, the report confirmed. */
    void report(String query, int choice) throws Exception {
        android.app.AlertDialog reasons = dialogOf(postList(query).recyclerView.getChildAt(0).findViewById(R.id.moreButton));
        // The choice id picks the reason inside the first dialog; its OK then opens a second
        // dialog, which is confirmed too.
        reasons.findViewById(choice).performClick();
        ok(reasons);
        ok((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void commentOnAPostReportOneAndDeleteOnesOwn() throws Exception {
        int me = logIn("eve@mail.example");
        compose("Sleep tips", "What helps you sleep well?", null, 0);
        int postId = group(2).getJSONObject(0).getInt("post_id");
        // An empty title with parentpost set sends a reply, so the parent's childposts becomes 1.
        compose("", "Reading before bed helps me.", null, postId);
        assertEquals(1, group(2).getJSONObject(0).getInt("childposts"));
        // The row's reply button opens the post's thread, which shows the reply and starts writing another.
        CommunityFragment list = postList("sleep");
        list.recyclerView.getChildAt(0).findViewById(app.news.ResourceIds.replyButton).performClick();
        Intent open = CommunityReadingTest.delivered(shadowOf(list.getActivity()).getNextStartedActivity());
        SingleThreadActivity opened = Robolectric.buildActivity(SingleThreadActivity.class, open).setup().get();
        View thread = opened.getWindow().getDecorView();
        // The reply must be on screen in the opened thread, not just in its data.
        waitFor(() -> CommunityReadingTest.shows(thread, "Reading before bed helps me."));
        assertTrue(CommunityReadingTest.shows(thread, "Reading before bed helps me."));
        assertTrue(com.zenrelix.periodlite.HomeScreenTest.onScreen(thread.findViewById(R.id.item_like_button)));
        // The thread starts the composer for another reply with the post's id as parentpost.
        assertEquals(postId, shadowOf(opened).getNextStartedActivity().getIntExtra("parentpost", 0));

        report("cramps", R.id.inappropriate_choice);
        // The writer keys reports as "post <id>" and lists the reporting user ids.
        waitFor(() -> writer.reports.containsKey("post 3"));
        assertEquals(Arrays.asList(me), writer.reports.get("post 3"));

        // Post 3 is another user's, so deleting it is refused; the own post is deleted and leaves
        // the top of group 2.
        assertFalse(delete(3));
        assertTrue(delete(postId));
        assertNotEquals(postId, group(2).getJSONObject(0).getInt("post_id"));
    }

    @Test
    public void aReportStartedBeforeLoginGoesOnAfterIt() throws Exception {
        // Logged out, the thread's report button asks for a login first.
        CommunityFragment list = postList("walk");
        list.recyclerView.getChildAt(0).performClick();
        Intent open = CommunityReadingTest.delivered(shadowOf(list.getActivity()).getNextStartedActivity());
        SingleThreadActivity opened = Robolectric.buildActivity(SingleThreadActivity.class, open).setup().get();
        // The report button exists only once the thread has loaded.
        waitFor(() -> opened.findViewById(R.id.report_button) != null);
        opened.findViewById(R.id.report_button).performClick();
        Intent login = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int me = logIn("ivy@mail.example");
        // Result code 1 from the login screen lets the thread go on with the report it started.
        shadowOf(opened).receiveResult(login, 1, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The report dialog opens, and the report it confirms reaches the forum.
        android.app.AlertDialog reasons = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the report dialog shows after login", reasons != null && reasons.isShowing());
        reasons.findViewById(R.id.inappropriate_choice).performClick();
        ok(reasons);
        ok((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        waitFor(() -> writer.reports.containsKey("post 2"));
        assertEquals(Arrays.asList(me), writer.reports.get("post 2"));
    }

    /** Reasons opened before the screen turns report, after it, the post they were opened for. */
    @Test
    public void aReportChosenAfterTheScreenTurnsReachesTheForum() throws Exception {
        int me = logIn("gil@mail.example");
        org.robolectric.android.controller.ActivityController<SearchActivity> screen =
                Robolectric.buildActivity(SearchActivity.class, search("hello")).setup();
        dialogOf(postList(screen.get()).recyclerView.getChildAt(0).findViewById(R.id.moreButton));
        // Recreating the screen between opening the reasons and choosing one must keep the dialog
        // tied to post 1.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog reasons = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.inappropriate_choice).performClick();
        ok(reasons);
        ok((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        waitFor(() -> writer.reports.containsKey("post 1"));
        assertTrue(writer.reports.get("post 1").contains(me));
    }

    @Test
    public void blockedUsersPostsAreHiddenAndABannedUserIsToldSo() throws Exception {
        int me = logIn("fay@mail.example");
        // Posts by user 7 show in group 1 until the spam report on the "hello" post blocks its
        // poster.
        assertTrue(shows(1, "\"postedby\":7"));
        report("hello", R.id.spam_choice);
        waitFor(() -> !shows(1, "\"postedby\":7"));
        assertFalse(shows(1, "\"postedby\":7"));
        // The block is also stored locally as the blocked user list.
        assertEquals(Arrays.asList(7), AppPrefs.getInstance().getBlockedUsers());

        // Marks the user banned in the writer's data; compose still finishes with result code 1,
        // but the app records the ban and the post is not stored.
        writer.users.get(me).put("banned", 1);
        compose("Hi there", "Is anyone around today?", null, 0);
        assertTrue(UserBannedManager.isUserBanned(context));
        assertFalse(group(2).toString().contains("Hi there"));
    }

    /** The likes of a Lounge post, as the forum answers now. */
    int likes(int postId) {
        try {
            JSONArray posts = group(1);
            for (int i = 0; i < posts.length(); i++) {
                if (posts.getJSONObject(i).getInt("post_id") == postId) {
                    return posts.getJSONObject(i).getInt("likes");
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    @Test
    public void aRowsLikeAndItsTakingBackReachTheForum() throws Exception {
        logIn("gus@mail.example");
        int before = likes(1);
        CommunityFragment list = postList();
        // A post without a photo shows its like button and count; the count goes up once liked.
        View row = list.recyclerView.getChildAt(0);
        assertTrue(com.zenrelix.periodlite.HomeScreenTest.onScreen(row.findViewById(R.id.item_like_button)));
        assertTrue(com.zenrelix.periodlite.HomeScreenTest.onScreen(row.findViewById(R.id.levelText)));
        row.findViewById(R.id.item_like_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The row's count rises on screen after the click, before the forum's count is checked.
        assertEquals("" + (before + 1), ((android.widget.TextView) row.findViewById(R.id.levelText)).getText().toString());
        waitFor(() -> likes(1) == before + 1);
        // Opened again, the post shows the forum's count and the stored liked state.
        list = postList();
        assertTrue(list.adapter.items.get(0).liked);
        assertEquals(before + 1, list.adapter.items.get(0).likes);
        list.recyclerView.getChildAt(0).findViewById(R.id.item_like_button).performClick();
        waitFor(() -> likes(1) == before);
        assertEquals(before, likes(1));
    }

    @Test
    public void aProfileCountsTheUsersPostsAndReportsAndBlocksThem() throws Exception {
        int me = logIn("hal@mail.example");
        Intent start = new Intent(context, UserProfileActivity.class).putExtra("appid", 3).putExtra("apikey", "k")
                .putExtra("apisecret", "s").putExtra("userid", 7).putExtra("username", "Mia");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, start).setup().get();
        // The count text starts with the number of user 7's posts, 2.
        waitFor(() -> profile.countView.getText().toString().startsWith("2"));
        assertTrue(profile.countView.getText().toString().startsWith("2"));
        ok(dialogOf(profile.findViewById(app.news.ResourceIds.report_button)));
        waitFor(() -> writer.reports.containsKey("user 7"));
        assertEquals(Arrays.asList(me), writer.reports.get("user 7"));
        // Confirming the follow button's dialog blocks user 7, and the button then reads
        // "Unblock".
        ok(dialogOf(profile.findViewById(app.news.ResourceIds.follow_button)));
        waitFor(() -> !shows(1, "\"postedby\":7"));
        assertEquals("Unblock", ((android.widget.Button) profile.findViewById(app.news.ResourceIds.follow_button)).getText().toString());
        // The forum keeps the block: the next login brings it back.
        AppPrefs.getInstance().setBlockedUsers(new java.util.ArrayList<>());
        logIn("hal@mail.example");
        assertEquals(Arrays.asList(7), AppPrefs.getInstance().getBlockedUsers());
    }

    @Test
    public void sharingAPostOffersItsLink() {
        // Article id 3 and SHARE_URL go in as extras; the shared text must start with SHARE_URL
        // followed by "3".
        Intent start = new Intent(context, ShareActivity.class).putExtra("articleid", 3)
                .putExtra("shareurl", ActionRequest.SHARE_URL);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        share.findViewById(R.id.generic_share_card).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(ActionRequest.SHARE_URL + 3));
        assertTrue(share.isFinishing());
    }
}
