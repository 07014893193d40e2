/*
 * Runs a search over one news stream: it reads the query plus the stream and API settings from the
 * launching intent and shows the results in a NewsFragment placed in the list container. A query
 * typed into the search field starts another SearchActivity with the same settings, so each search
 * opens as its own screen on top of the last. Favorites content switches the fragment to favorites
 * search mode.
 */
package com.zenrelix.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.feed.AppPrefs;

import app.news.LayoutIds;
import app.news.NewsLoader;
import app.news.ResourceIds;

public class SearchActivity extends FragmentActivity {
    EditText searchInput;
    String query;
    int streamId;
    int appId;
    int contentType;
    int streamType;
    String apiKey;
    String apiSecret;

    /**
     * Empties the field and moves focus onto the tapped clear view.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            searchInput.setText("");
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    };

    /**
     * Forwards the current stream and API settings with ACTION_SEARCH, which onCreate of the new
     * instance needs before it reads the query.
     */
    private void startSearch(String queryString) {
        // Start a new search activity for the query
            Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
            intent.putExtra("query", queryString);
            intent.putExtra("apikey", apiKey);
            intent.putExtra("apisecret", apiSecret);
            intent.putExtra("appid", appId);
            intent.putExtra("streamid", streamId);
            intent.putExtra("streamtype", streamType);
            intent.putExtra("contenttype", contentType);
            intent.setAction(Intent.ACTION_SEARCH);
            startActivity(intent);
    }


    static void runSearch(SearchActivity activity, String queryString) {
        activity.startSearch(queryString);
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String queryString = searchInput.getText().toString();

            // An empty field starts nothing; the text is not trimmed, so a query of only spaces
            // still runs.
            if (queryString.length() > 0) {
                runSearch(SearchActivity.this, queryString);
            }
        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The query is read only for ACTION_SEARCH intents; otherwise it stays null and reaches
        // the fragment as null.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra("query");
            Log.d("SEARCH", "Search Activity ,string:" + query);
        }

        streamId = intent.getIntExtra("streamid", 0);
        appId = intent.getIntExtra("appid", 0);
        contentType = intent.getIntExtra("contenttype", 0);
        streamType = intent.getIntExtra("streamtype", 0);
        apiKey = intent.getStringExtra("apikey");
        apiSecret = intent.getStringExtra("apisecret");

        setContentView(LayoutIds.activitySearch);

        LinearLayout defaultLayout =
                findViewById(ResourceIds.searchLayout);

        if(defaultLayout != null) {
            defaultLayout.setBackgroundColor(AppPrefs.getInstance().getBackColor());
        }

        int mode = NewsLoader.MODE_SEARCH;

        // contentType is compared with NewsLoader's mode constants: favorites content searches
        // favorites, and any other value uses plain search.
        if(contentType == NewsLoader.MODE_FAVORITES) {
            mode = NewsLoader.MODE_SEARCH_FAVORITES;
        }

        FragmentManager fm  = getSupportFragmentManager();
        NewsFragment listFragment = NewsFragment.
                newInstance(mode,
                        streamId, appId, streamType, apiKey, apiSecret, query);

        // savedInstanceState is not checked, so every onCreate, including after recreation, puts a
        // fresh results fragment into the container.
        fm.beginTransaction().replace(ResourceIds.listContainer,
                listFragment,
                NewsFragment.FRAGMENT_TAG).commit();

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
    protected void onResume(){
        super.onResume();
        if(AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }
}
