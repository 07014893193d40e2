/*
 * Checks, under Robolectric, that ArticleLoader's favourites search returns only favourited
 * articles, using a local HTTP server that serves the feed from a JSON stub file. The server is
 * started once and its address goes into the feed.url system property before AppConfig is set up.
 * Each request is handed to the loader, and the main looper is polled until the loader's callback
 * stores its list in result.
 */
package com.zenrelix.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.CommunityRequest;
import com.zenrelix.common.FavoritesStore;
import com.zenrelix.common.ItemData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.FeedHandler;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleLoaderTest {
    // One server for the run: the feed address is read once, when the settings are first made.
    static StandInServer server;
    Context context = RuntimeEnvironment.getApplication();
    ArrayList<ItemData> result;

    @Before
    public void startServer() throws Exception {
        // The server is static, so only the first test creates it and registers the feed handler
        // at /feed.
        if (server == null) {
            server = new StandInServer(0);
            FeedHandler feed = new FeedHandler();
            feed.load(new String(Files.readAllBytes(Paths.get("stubs/standin/server/feed-articles.json")), "UTF-8"));
            server.add("/feed", feed);
            System.setProperty("feed.url", server.url() + "/feed");
        }
        // AppConfig.init runs before every test, after feed.url is set.
        AppConfig.init(context);
    }

    /**
     * Clears result, starts the request, and then idles the main looper every 10 ms, up to 500
     * times (about 5 s), so that callbacks posted there can set result. It returns null if no list
     * came in time.
     */
    private ArrayList<ItemData> run(ArticleLoader loader, int type, String query) throws Exception {
        result = null;
        CommunityRequest request = new CommunityRequest();
        request.action = type;
        request.query = query;
        loader.startRequest(request);
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void favoritesSearchListsOnlyFavouritesAndEmptiesWithoutStore() throws Exception {
        FavoritesStore favorites = new FavoritesStore(0, context);
        favorites.addFavorite(2);
        favorites.addFavorite(1);
        ArrayList<ItemData> found = run(new ArticleLoader((t, ok, stats, items) -> result = items, context, favorites),
                CommunityRequest.TYPE_SEARCH_FAVORITES, "o");
        assertEquals(2, found.size());
        // With ids 2 and 1 favourited, the two rows' ids add up to 1 + 2 = 3, whatever order they
        // come in.
        assertEquals(3, found.get(0).id + found.get(1).id);

        // Without a favourites store the loader's list is emptied and nothing is asked.
        ArticleLoader loader = new ArticleLoader((t, ok, stats, items) -> result = items, context, null);
        // A plain search first fills the loader's list, so the emptied list that follows is a real
        // change.
        run(loader, CommunityRequest.TYPE_SEARCH, "o");
        assertEquals(0, run(loader, CommunityRequest.TYPE_SEARCH_FAVORITES, "o").size());
    }
}
