/*
 * Drives the community screens' reading paths under Robolectric against a StandInServer on
 * loopback. A ForumHandler loaded from a JSON fixture, plus posts built here, answers /forum, and
 * a wrapper on /forum/groups records each requested path before passing the request on. Each test
 * builds activities (search, forum tabs, thread, profile, image viewer) and polls the main looper
 * until the CommunityFragment inside has finished loading. It then checks the rows, the shown text
 * and the intents one screen starts for the next. Intents are sent through a Parcel first, so the
 * receiving screen reads only what survives parceling.
 */
package com.zenrelix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.feed.ActionRequest;
import app.period.TestState;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrelix.common.AppConfig;
import com.zenrelix.periodlite.R;
import com.zenrelix.common.ItemData;
import com.zenrelix.periodlite.MainCommunityActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ForumHandler;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityReadingTest {
    /**
     * Container id that the search and thread screens hold their CommunityFragment in; waitForList
     * looks the fragment up by it.
     */
    static final int HOLDER = R.id.community_fragment_holder;
    /**
     * Static, so the first test's server, with its port and loaded posts, serves every later test.
     */
    static StandInServer server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Boxed so that null can mean the loader's callback has not fired yet; load() polls on it.
     */
    Boolean ok;
    ArrayList<ItemData> items;
    /**
     * Path of the latest request to /forum/groups, kept so a test can check which application id
     * the forum screen asked with.
     */
    static String groupsPath;

    @Before
    public void startServer() throws Exception {
        // Only the first @Before builds and loads the server; later calls skip to the reset below,
        // so the extra posts are added once.
        if (server == null) {
            // Port 0 lets the system choose a free port, which server.url() then reports.
            server = new StandInServer(0);
            ForumHandler forum = new ForumHandler();
            forum.load(new String(Files.readAllBytes(Paths.get("stubs/standin/server/forum-posts.json")), "UTF-8"));
            // Fourteen older Lounge posts, so that the Lounge holds more than one page (15), and an
            // older poll with four options in Health.
            JSONArray more = new JSONArray();
            // Ids 10 to 23, with datecreated rising by one per id, so a higher id sorts as newer;
            // the paging test expects the first page of 15 to end at "Note 11" and the next load
            // to bring "Note 10".
            for (int i = 10; i < 24; i++) {
                more.put(new JSONObject().put("post_id", i).put("posttype", 0).put("groupid", 1).put("postedby", 9)
                        .put("title", "Note " + i).put("datecreated", String.valueOf(1600000000000L + i)));
            }
            JSONArray options = new JSONArray();
            for (String option : new String[]{"Reading", "Music", "Bath", "Quiet"}) {
                // Ids come from options.length() before each put, so Reading gets 300, Music 301,
                // Bath 302 and Quiet 303; each starts with one vote and points at post 30.
                options.put(new JSONObject().put("id", 300 + options.length()).put("option_title", option)
                        .put("option_image", "").put("votes", 1).put("post_id", 30));
            }
            // Post 30 is posttype 1 in group 2 and carries the four options; the "sleep" search
            // opens it.
            more.put(new JSONObject().put("post_id", 30).put("posttype", 1).put("groupid", 2).put("postedby", 9)
                    .put("title", "Sleep: what helps?").put("datecreated", "1600000000000").put("polldata", options));
            // Loaded after the fixture, so the forum serves both sets of posts.
            forum.load(new JSONObject().put("posts", more).toString());
            server.add("/forum", forum);
            // Requests under /forum/groups reach this wrapper, which records the path and then
            // lets the same forum handler answer.
            server.add("/forum/groups", e -> {
                groupsPath = e.getRequestURI().getPath();
                forum.handle(e);
            });
            // Set only on the first run; a system property stays set for the rest of the JVM.
            System.setProperty("forum.url", server.url() + "/forum");
        }
        // The settings read the forum address when first made: reset() clears them.
        TestState.reset();
        AppConfig.init(context);
    }

    /**
     * Runs one CommunityLoader request directly and waits up to 500 turns of 10 ms, idling the
     * main looper each turn so the callback can run there; on timeout ok is still null.
     */
    private void load(int type, String query) throws Exception {
        // Cleared first, so a result left from an earlier call is not taken for this one.
        ok = null;
        ActionRequest request = new ActionRequest();
        request.action = type;
        request.query = query;
        // Only the success flag and the list are kept; the callback's other arguments are ignored.
        new CommunityLoader((t, success, count, list, g) -> { ok = success; items = list; }, context).load(request);
        for (int i = 0; i < 500 && ok == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tappingAPostImageOpensTheViewerOnIt() throws Exception {
        // The "walk" post has one image; tapping its single media view should start the viewer
        // with exactly that image.
        CommunityFragment thread = openFirstResult("walk");
        thread.getView().findViewById(R.id.renderer_media_view_single).performClick();
        // Parceled first, so the viewer reads its extras as it would after a real activity start.
        Intent intent = delivered(shadowOf(thread.getActivity()).getNextStartedActivity());
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        // instantiateItem on position 0 returns the page fragment without any swiping.
        ImageFragment page = (ImageFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 0);
        assertEquals(server.url() + "/forum/image/walk.png", page.path);
    }

    @Test
    public void searchHintsBringMatchingPostsWithMediaAndReplies() throws Exception {
        // "hello" must find only post 1, with its one comment already in the item; "walk" then
        // checks that media is parsed into the item.
        load(ActionRequest.SEARCH_HINTS, "hello");
        assertTrue(ok);
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).id);
        assertEquals(1, items.get(0).commentCount);
        assertEquals("Welcome, Mia!", items.get(0).comments.get(0).text);
        load(ActionRequest.SEARCH_HINTS, "walk");
        assertEquals(1, items.get(0).media.size());
    }

    /** Idles the main looper until the fragment's load has finished. */
    private CommunityFragment waitForList(androidx.fragment.app.FragmentActivity activity, int holder) throws Exception {
        CommunityFragment fragment = null;
        // The fragment is looked up again on each turn, because it may be attached only after the
        // looper has run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (CommunityFragment) activity.getSupportFragmentManager().findFragmentById(holder);
            // An adapter that is set, with isLoading false, means the first page is on screen.
            if (fragment != null && fragment.adapter != null && !fragment.isLoading) {
                break;
            }
            Thread.sleep(10);
        }
        // One more idle lets work queued as the load ended run before the caller asserts; on
        // timeout the fragment may still be null or loading.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * setup() takes the screen through create, start and resume, so its fragment starts loading at
     * once.
     */
    private SearchActivity search(String query) {
        Intent intent = new Intent(context, SearchActivity.class).putExtra("appid", 4).putExtra("apikey", "k")
                .putExtra("apisecret", "s").putExtra("query", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Opens the first post of a search through its row, as a tap does, and waits for its thread. */
    private CommunityFragment openFirstResult(String query) throws Exception {
        SearchActivity activity = search(query);
        CommunityFragment list = waitForList(activity, HOLDER);
        // Clicking the first row child starts the thread screen, which the next line picks up from
        // the shadow.
        list.recyclerView.getChildAt(0).performClick();
        Intent open = delivered(shadowOf(activity).getNextStartedActivity());
        // The thread screen uses the same HOLDER id for its fragment.
        return waitForList(Robolectric.buildActivity(SingleThreadActivity.class, open).setup().get(), HOLDER);
    }

    /** The intent as another activity receives it: written to a parcel and read back. */
    static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from past the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Whether a view within holds the text on screen: shown, with a height, inside the window. */
    static boolean shows(View view, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // lays the screen out
        return holds(view, text);
    }

    /**
     * Depth-first search: a TextView matches when its text equals the given text and
     * HomeScreenTest.onScreen accepts it; otherwise each child of a ViewGroup is searched,
     * stopping at the first match, and any other view returns false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && com.zenrelix.periodlite.HomeScreenTest.onScreen(view)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theForumListsItsGroupsAndEachGroupsPostsAPageAtATime() throws Exception {
        MainCommunityActivity forum = Robolectric.buildActivity(MainCommunityActivity.class).setup().get();
        // Tab 0 is the Lounge group.
        CommunityFragment lounge = waitForPage(forum, 0);
        assertEquals("Health", ((androidx.viewpager.widget.ViewPager) forum.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        assertEquals("Cramps: what helps you?", waitForPage(forum, 1).adapter.items.get(0).title);
        // The first page holds exactly 15 posts.
        assertEquals(15, lounge.dataList.items.size());
        assertEquals(android.view.View.GONE, lounge.getView().findViewById(R.id.progress_container).getVisibility());
        assertEquals("Note 11", lounge.dataList.items.get(14).title);
        // Scrolling to the last row is what asks for the next page; with the layout run, 16 = 15
        // plus the one remaining Lounge post.
        lounge.recyclerView.scrollToPosition(lounge.adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // lays the list out: the scroll reaches its end
        lounge = waitForPage(forum, 0);
        assertEquals(16, lounge.dataList.items.size());
        assertEquals("Note 10", lounge.dataList.items.get(15).title);

        // The loaded groups come back from the screen's saved state, which Android parcels.
        android.os.Bundle state = new android.os.Bundle();
        // The saved state is written to a Parcel and read back, so only parcelable content reaches
        // the new screen.
        forum.onSaveInstanceState(state);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        MainCommunityActivity restored = Robolectric.buildActivity(MainCommunityActivity.class)
                .setup(parcel.readBundle(getClass().getClassLoader())).get();
        assertEquals("Health", ((androidx.viewpager.widget.ViewPager) restored.findViewById(R.id.pager)).getAdapter().getPageTitle(1));

        // Another category builds the pager again; its first page shows its posts once more.
        androidx.viewpager.widget.ViewPager pager = forum.findViewById(R.id.pager);
        // The old adapter is kept so the loop can wait, up to 5 s, for a new adapter instance from
        // the other category.
        androidx.viewpager.widget.PagerAdapter before = pager.getAdapter();
        forum.findViewById(R.id.btnlove).performClick();
        for (int i = 0; i < 500 && pager.getAdapter() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(waitForPage(forum, 0).getView(), "Morning walk"));
    }

    /** The group page at index once its load has finished. */
    private CommunityFragment waitForPage(MainCommunityActivity forum, int index) throws Exception {
        CommunityFragment page = null;
        // Runs until a page with an adapter and no load in progress is found; pager pages are
        // found by tabPosition among all fragments, not by a container id, and on timeout the
        // result may be null.
        for (int i = 0; i < 500 && (page == null || page.adapter == null || page.isLoading); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (androidx.fragment.app.Fragment f : forum.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommunityFragment && ((CommunityFragment) f).tabPosition == index) {
                    page = (CommunityFragment) f;
                }
            }
        }
        return page;
    }

    @Test
    public void aSearchFromTheForumListsTheMatchingPostsAndIsKeptInHistory() throws Exception {
        MainCommunityActivity forum = Robolectric.buildActivity(MainCommunityActivity.class).setup().get();
        EditText box = forum.findViewById(R.id.search_edit);
        box.setText("walk");
        // Sends the search action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent open = shadowOf(forum).getNextStartedActivity();
        CommunityFragment results = waitForList(Robolectric.buildActivity(SearchActivity.class, open).setup().get(), HOLDER);
        assertEquals(1, results.adapter.items.size());
        assertEquals("Morning walk", results.adapter.items.get(0).title);
        // Submitting records the query, which then shows as the first hint.
        forum.findViewById(R.id.submit_button).performClick();
        assertEquals("walk", ((ItemData) ((ListView) forum.findViewById(R.id.hint_list)).getAdapter().getItem(0)).searchText);
        // The message gives the recorded path if the application id 4 from the intent is missing.
        assertTrue(groupsPath, groupsPath.contains("/applicationid/4/"));
    }

    @Test
    public void openingAPostShowsItWithItsCommentsAndItsPoll() throws Exception {
        CommunityFragment thread = openFirstResult("hello");
        assertEquals("Hello all", ((CollapsingToolbarLayout) thread.getView().findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertTrue(shows(thread.getView(), "First time here, glad to find you."));
        assertTrue(shows(thread.recyclerView, "Welcome, Mia!"));

        // The "cramps" poll has two options, so only two cards are filled.
        thread = openFirstResult("cramps");
        assertTrue(shows(thread.getView(), "Heat pad"));
        assertTrue(shows(thread.getView(), "Tea"));
        assertFalse(thread.getView().findViewById(R.id.bottomRightCard).isShown()); // two options: no empty third card
        thread = openFirstResult("sleep");
        for (String option : new String[]{"Reading", "Music", "Bath", "Quiet"}) {
            assertTrue(option, shows(thread.getView(), option));
        }
    }

    @Test
    public void aUsersProfileListsThatUsersPosts() throws Exception {
        CommunityFragment list = waitForList(search("hello"), HOLDER);
        // The profile listener is called with a plain View whose tag is the first row's ItemData.
        View author = new View(context);
        author.setTag(list.adapter.items.get(0));
        list.profileClickListener.onClick(author);
        Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
        // The profile screen keeps its list under R.id.header_layout.
        CommunityFragment posts = waitForList(Robolectric.buildActivity(UserProfileActivity.class, open).setup().get(), R.id.header_layout);
        assertEquals(2, posts.adapter.items.size());
        assertEquals("Cramps: what helps you?", posts.adapter.items.get(0).title);
        assertEquals("Hello all", posts.adapter.items.get(1).title);

        // A like in a thread opened from the list lands on that thread's own row.
        int likes = posts.adapter.items.get(0).likes, other = posts.adapter.items.get(1).likes;
        // The thread's like is sent back as an activity result; only the first row's count may
        // change.
        posts.recyclerView.getChildAt(0).performClick();
        Intent started = shadowOf(posts.getActivity()).getNextStartedActivity();
        CommunityFragment cramps = waitForList(Robolectric.buildActivity(SingleThreadActivity.class, delivered(started)).setup().get(), HOLDER);
        cramps.getView().findViewById(R.id.like_button).performClick();
        shadowOf(posts.getActivity()).receiveResult(started, shadowOf(cramps.getActivity()).getResultCode(),
                delivered(shadowOf(cramps.getActivity()).getResultIntent()));
        assertEquals(likes + 1, posts.adapter.items.get(0).likes);
        assertEquals(other, posts.adapter.items.get(1).likes);

        // A reply in Ana's list opens the thread it answers.
        Intent ana = new Intent(context, UserProfileActivity.class).putExtra("appid", 4).putExtra("userid", 8);
        CommunityFragment replies = waitForList(Robolectric.buildActivity(UserProfileActivity.class, ana).setup().get(), R.id.header_layout);
        replies.recyclerView.getChildAt(0).performClick();
        Intent thread = delivered(shadowOf(replies.getActivity()).getNextStartedActivity());
        assertEquals(1, ((ItemData) thread.getParcelableExtra("nid")).id);
    }
}
