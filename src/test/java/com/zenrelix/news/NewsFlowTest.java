/*
 * Drives the news screens end to end under Robolectric against a local HTTP server. That server's
 * /feed handler is loaded from a JSON stub, and forum handlers added at /forum give the feed their
 * users object. Setup posts 20 extra articles to the feed once per run, then resets the app state
 * and saves a cycle, so that home can start the news screen. Helpers go from home to the news
 * screen, then its first pager page, then an article's DetailActivity, idling the main looper
 * while they wait. The tests cover paging, recreation during a load, a refused list, row contents,
 * likes, the tap sound, sending comments, comment options and search.
 */
package com.zenrelix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.ItemData;
import com.zenrelix.community.ForumWritingTest;
import com.zenrelix.periodlite.HomeActivity;
import com.zenrelix.periodlite.NewsActivity;
import com.zenrelix.periodlite.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.news.ResourceIds;
import app.period.MasterDataManager;
import app.period.TestState;
import standin.server.FeedHandler;
import standin.server.ForumHandler;
import standin.server.ForumWriteHandler;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFlowTest {
    /**
     * Static, so the 20 articles are posted only once; the server keeps them for the later tests.
     */
    static boolean posted;
    static StandInServer server;
    /**
     * Kept so tests can hold its monitor to delay answers and can read the comment reports it
     * records.
     */
    static FeedHandler feed;

    @Before
    public void feed() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            feed = new FeedHandler();
            feed.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/server/feed-articles.json")), "UTF-8"));
            server.add("/feed", feed);
            // The feed gets the same users object that ForumWriteHandler.addTo returns for the
            // forum handlers.
            feed.users = ForumWriteHandler.addTo(server, new ForumHandler()).users;
        }
        // Set before every test because aRefusedListOffersRetry points feed.url at /refused, and
        // this puts it back.
        System.setProperty("feed.url", server.url() + "/feed");
        System.setProperty("forum.url", server.url() + "/forum");
        if (!posted) {
            // 20 older articles "Topic 100".."Topic 119", added to whatever the feed holds.
            JSONArray articles = new JSONArray();
            // Builds ids 100 to 119, with validfrom rising with i. Only article 119 (i = 19) gets
            // one comment and one media entry; the others get empty arrays. Comments and media are
            // sent as JSON text, not as nested arrays.
            for (int i = 0; i < 20; i++) {
                articles.put(new JSONObject().put("articleid", 100 + i).put("title", "Topic " + (100 + i))
                        .put("validfrom", "" + (1600000000000L + i)).put("likes", 0).put("comments", 0)
                        .put("commentstext", i < 19 ? "[]" : new JSONArray().put(new JSONObject().put("idcomments", 1).put("idusers", "5")
                                .put("name", "Ida").put("comment", "So true").put("thumbpath", "http://127.0.0.1/ida.png")
                                .put("timestamp", "1600000000000")).toString())
                        .put("media", i < 19 ? "[]" : "[{\"mediatype\":1,\"thumbpath\":\"http://127.0.0.1/t119.png\"}]"));
            }
            // setDoOutput makes HttpURLConnection send a POST to the feed's /articles path; the
            // 200 check fails setup if the feed rejects the list.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("feed.url") + "/articles").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(articles.toString().getBytes("UTF-8"));
            }
            assertEquals(200, c.getResponseCode());
            posted = true;
        }
        TestState.reset();
        // Home, where the news screen starts, shows the cycle of a user who has set one up.
        MasterDataManager.save(RuntimeEnvironment.getApplication(), TestState.cycleStartedDaysAgo(RuntimeEnvironment.getApplication(), 10));
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper each time. On a timeout it returns
     * quietly, so the caller's assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts the real article rows, leaving out ads and loading placeholders. The sign tells
     * whether the given id was seen: 15 rows without article 100 give 15, and 20 rows including it
     * give -20.
     */
    private static int articles(NewsFragment f, int id) {
        int n = 0;
        boolean found = false;
        for (int i = 0; i < f.newsAdapter.getCount(); i++) {
            ItemData item = f.newsAdapter.getItem(i);
            n += item.isAd || item.loadingDummy ? 0 : 1;
            found |= item.id == id;
        }
        return found ? -n : n;
    }

    /** The news screen, as home's News button starts it. */
    private static NewsActivity newsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.news).performClick();
        // The NewsActivity is built from the intent home started, so it receives whatever extras
        // home put in it.
        return Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The page the news screen's pager shows first, once its articles have come. */
    private static NewsFragment firstPage() throws Exception {
        ViewPager pager = newsScreen().findViewById(R.id.pager);
        // instantiateItem returns the fragment behind the page the pager shows.
        NewsFragment news = (NewsFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        waitFor(() -> news.newsAdapter != null);
        return news;
    }

    /**
     * The id has to be in the adapter; the loop stops only when it finds the id.
     */
    private static int row(NewsFragment news, int id) {
        int row = 0;
        while (news.newsAdapter.getItem(row).id != id) {
            row++;
        }
        return row;
    }

    /** Taps the row and opens the detail it starts, with the article's comments loaded. */
    private static DetailActivity openDetail(NewsFragment news, int row) throws Exception {
        news.listView.performItemClick(news.listView, row, 0);
        // The tap has to start DetailActivity; that activity is then built from the same intent.
        Intent detail = shadowOf(news.getActivity()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // Waits until the detail has finished loading the article's comments.
        waitFor(() -> !activity.details.loading);
        return activity;
    }

    @Test
    public void theNewsScreenShowsItsTabsAboveItsPages() {
        NewsActivity screen = newsScreen();
        // Idling 100 ms lets the layout pass give the tabs and the pager their heights.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.view.View tabs = screen.findViewById(R.id.titles);
        assertTrue(tabs.isShown() && tabs.getHeight() > 0);
        assertTrue(screen.findViewById(R.id.pager).getHeight() > tabs.getHeight());
    }

    @Test
    public void newsTabPagesArticlesAndOpensTheDetail() throws Exception {
        NewsFragment news = firstPage();
        // The first page holds 15 articles and does not yet reach article 100.
        assertEquals(15, articles(news, 100));
        // Reaching the last row asks for the next page, which ends with the oldest article.
        int count = news.newsAdapter.getCount();
        // A first visible row of 0 with as many visible rows as items means the last row is on
        // screen, which triggers the next page.
        news.onScroll(news.listView, 0, count, count);
        // Waits until the oldest article, 100, is listed; by then at least 15 + 5 = 20 articles
        // are loaded.
        waitFor(() -> articles(news, 100) < 0);
        assertTrue(-articles(news, 100) >= 20);

        int row = 0;
        // Skips ads, so the row tapped is an article.
        while (news.newsAdapter.getItem(row).isAd) {
            row++;
        }
        ItemData item = news.newsAdapter.getItem(row);
        ListView rows = openDetail(news, row).findViewById(ResourceIds.detailList);
        // Row 0 of the detail list shows the article's title.
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(ResourceIds.title);
        assertEquals(item.title, title.getText().toString());
    }

    /** A news page recreated before its first articles come lists them once they do. */
    @Test
    public void aNewsPageRecreatedDuringItsFirstLoadListsItsArticles() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.news).performClick();
        ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        // The feed answers no list while it is held, so the screen turns with the first load still out.
        synchronized (feed) {
            screen.setup();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            screen.recreate();
        }
        ViewPager pager = screen.get().findViewById(R.id.pager);
        // The page is looked up from the recreated activity, not from the one that started the
        // load.
        NewsFragment news = (NewsFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        waitFor(() -> news.newsAdapter != null && news.newsAdapter.getCount() > 0);
        // At least the first page; the load cut off by the turn may have paged on already.
        assertTrue(Math.abs(articles(news, 100)) >= 15);
    }

    /** A feed that refuses the list, with no body, leaves the page offering a retry. */
    @Test
    public void aRefusedListOffersRetry() throws Exception {
        server.add("/refused", exchange -> {
            // A length of -1 sends the 403 with no body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        // Only this test uses this address; the next setup restores /feed.
        System.setProperty("feed.url", server.url() + "/refused");
        ViewPager pager = newsScreen().findViewById(R.id.pager);
        NewsFragment news = (NewsFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        android.view.View retry = news.getView().findViewById(ResourceIds.retryButton);
        waitFor(() -> retry.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void aRowShowsItsFirstCommentAndItsPicture() throws Exception {
        NewsFragment news = firstPage();
        // Article 119 is the only one given a comment and a picture.
        int topic = row(news, 119);
        ItemViewHolder shown = (ItemViewHolder) news.newsAdapter.getView(topic, null, news.listView).getTag();
        assertEquals("Ida", shown.commentAuthor.getText().toString());
        assertFalse(shown.commentDate.getText().toString().isEmpty());
        assertEquals("http://127.0.0.1/ida.png", news.newsAdapter.getItem(topic).comments.get(0).userPictureUrl);
        // Glide keeps its request in this view tag, and the request's text includes the thumbnail
        // URL it loads.
        assertTrue(String.valueOf(shown.itemImage.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains("t119.png"));
    }

    @Test
    public void aRowsLikeCountsUpWhereTheRowShowsItsLikes() throws Exception {
        NewsFragment news = firstPage();
        // Article 117 starts with 0 likes, so one tap should show 1.
        ItemViewHolder shown = (ItemViewHolder) news.newsAdapter.getView(row(news, 117), null, news.listView).getTag();
        shown.likeButton.performClick();
        // Idling for a second lets any delayed update of the count run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("1", shown.likeCount.getText().toString());
    }

    @Test
    public void likingAnArticlePlaysTheTapSound() throws Exception {
        NewsFragment news = firstPage();
        DetailActivity detail = openDetail(news, row(news, 116));
        ListView rows = detail.findViewById(ResourceIds.detailList);
        // Gives every data source media info, so Robolectric's shadow player accepts the sound
        // file.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        rows.getAdapter().getView(0, null, rows).findViewById(ResourceIds.like_button).performClick();
        // A data source on the detail's player shows that the tap sound was set up.
        org.junit.Assert.assertNotNull(shadowOf(detail.mediaPlayer).getDataSource());
    }

    @Test
    public void aCommentSentFromTheDetailComesBackWithItsAuthor() throws Exception {
        // Comments are sent as this logged-in user, and the feed returns the part of the address
        // before the at sign as the author.
        ForumWritingTest.logIn("rosa.g@mail.example");
        NewsFragment news = firstPage();
        DetailActivity detail = openDetail(news, row(news, 118));
        detail.commentInput.setText("Good read");
        detail.findViewById(ResourceIds.sendButton).performClick();
        // The input is cleared after the comment is sent.
        waitFor(() -> detail.commentInput.getText().length() == 0);

        // Opened again, it comes from the feed with its author.
        ListView stored = openDetail(news, row(news, 118)).findViewById(ResourceIds.detailList);
        // Row 1 is the first comment under the title row; article 118 had none before, so this row
        // is the one just sent.
        android.view.View comment = stored.getAdapter().getView(1, null, stored);
        assertEquals("rosa.g", ((TextView) comment.findViewById(ResourceIds.comment_author)).getText().toString());
    }

    /** The comment's options start on their first choice, which likes the comment on the feed; the second reports it. */
    @Test
    public void aCommentsOptionsLikeOrReportItOnTheFeed() throws Exception {
        // logIn returns the user's id, which the report is expected to carry.
        int me = ForumWritingTest.logIn("ida.k@mail.example");
        NewsFragment news = firstPage();
        ListView rows = openDetail(news, row(news, 119)).findViewById(ResourceIds.detailList);
        android.view.View comment = rows.getAdapter().getView(1, null, rows);
        commentOption(comment, 0);
        assertEquals("1", ((TextView) comment.findViewById(ResourceIds.comment_like_count)).getText().toString());
        String url = System.getProperty("feed.url") + "/comments/articleid/119";
        // Polls the feed's comment list for article 119 until the like has been stored there.
        waitFor(() -> new com.zenrelix.common.HttpClient().get(url).body.contains("\"likes\":1"));
        // Opened again, the comment shows the feed's count.
        ListView again = openDetail(news, row(news, 119)).findViewById(ResourceIds.detailList);
        assertEquals("1", ((TextView) again.getAdapter().getView(1, null, again).findViewById(ResourceIds.comment_like_count)).getText().toString());
        // Reuses the first detail's comment view to send a report.
        commentOption(comment, 1);
        // Reports are keyed by comment id; comment 1 is the one given to article 119, and its
        // reporters are listed by user id.
        waitFor(() -> feed.reports.containsKey(1));
        assertEquals(java.util.Arrays.asList(me), feed.reports.get(1));
    }

    /** Opens a comment's options and presses OK with the choice at index checked. */
    private static void commentOption(android.view.View comment, int choice) {
        android.app.AlertDialog options = ForumWritingTest.dialogOf(comment.findViewById(ResourceIds.comment_like_button));
        ((android.widget.RadioGroup) options.findViewById(ResourceIds.optionGroup)).getChildAt(choice).performClick();
        ForumWritingTest.ok(options);
    }

    /** The comment's options, open while the detail screen is recreated, close on OK. */
    @Test
    public void aCommentsOptionsOpenWhileTheDetailIsRecreatedCloseOnOk() throws Exception {
        NewsFragment news = firstPage();
        DetailActivity detail = openDetail(news, row(news, 119));
        ListView rows = detail.findViewById(ResourceIds.detailList);
        // Opens the options dialog before the activity is recreated.
        ForumWritingTest.dialogOf(rows.getAdapter().getView(1, null, rows).findViewById(ResourceIds.comment_like_button));
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is fetched again, since recreation may have shown a new one.
        android.app.AlertDialog options = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ForumWritingTest.ok(options);
        assertFalse(options.isShowing());
    }

    @Test
    public void searchListsMatchingArticlesAndAnEmptyQueryOpensNoSearch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra("query", "Topic 10").putExtra("streamid", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        NewsFragment results = (NewsFragment) search.getSupportFragmentManager().findFragmentByTag(NewsFragment.FRAGMENT_TAG);
        waitFor(() -> results.newsAdapter != null);
        // Titles Topic 100 to Topic 109 match, which is 10 articles, and 105 is among them.
        assertEquals(-10, articles(results, 105));
        for (int i = 0; i < results.newsAdapter.getCount(); i++) {
            assertTrue(results.newsAdapter.getItem(i).title.startsWith("Topic 10"));
        }

        // In the news tab the search button with nothing typed only opens the search bar.
        NewsFragment news = firstPage();
        // With no text typed, the button only shows the search bar and starts no activity.
        news.searchFab.performClick();
        assertNull(shadowOf(news.getActivity()).getNextStartedActivity());
        assertEquals(android.view.View.VISIBLE, news.searchLayout.getVisibility());
    }
}
