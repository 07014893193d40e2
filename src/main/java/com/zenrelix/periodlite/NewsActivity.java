/*
 * Hosts a set of news pages in a tabbed ViewPager and sets up the shared AppConfig singleton
 * before the pages are built. That setup covers theme colours, ad placement ids and the
 * current-user object. Back presses first let the visible page close its search. Choosing a page
 * asks that page to refresh. Pause and resume report to ActivityTracker and PinLockManager, and
 * the PIN lock screen can appear when the activity resumes.
 */
package com.zenrelix.periodlite;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrelix.common.AppConfig;
import com.zenrelix.news.NewsFragment;

import app.news.NewsPagerAdapter;


import app.period.NewsStartCounter;
import period.ThemeManager;
import app.period.PinLockManager;

import backup.ActivityTracker;

public class NewsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    NewsPagerAdapter adapter;

    ViewPager pager;

    /**
     * Passed unchanged to the NewsPagerAdapter in onCreate.
     */
    private String tokenPrimary = "NEWS_TOKEN_PLACEHOLDER_1";
    private String tokenSecondary = "NEWS_TOKEN_PLACEHOLDER_2";

    /**
     * firstIndex is passed twice to the adapter and secondIndex once; the values are used only
     * there.
     */
    private int firstIndex = 1;
    private int secondIndex = 2;

    /**
     * The cast assumes every page the adapter returns is a NewsFragment. If closeSearchIfOpen
     * reports that a search was closed, the back press is consumed and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        NewsFragment fragment = (NewsFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        if (fragment != null) {
            if (fragment.closeSearchIfOpen()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        ThemeManager.applyHomeTheme(this);
        setContentView(R.layout.news_home);
        // AppConfig.init must come before the getInstance() setters below, which fill the
        // singleton that the news fragments read from.
        AppConfig.init(getApplicationContext());

        Resources r = getResources();
        AppConfig.getInstance().setCardColor(r.getColor(R.color.card_white));
        AppConfig.getInstance().setBackColor(r.getColor(R.color.blue_grey_50));
        AppConfig.getInstance().setPremium(false);
        AppConfig.getInstance().setPrimaryColor(ThemeManager.getPrimaryColor(this));
        AppConfig.getInstance().setAccentColor(ThemeManager.getAccentColor(this));
        AppConfig.getInstance().setNewsPlacementId("ca-app-pub-0000000000000000/0000000000");
        AppConfig.getInstance().setNewsPlacementNoMediationId("");
        AppConfig.getInstance().setCurrentUser(PinLockManager.getInstance());

        FragmentManager fm = getSupportFragmentManager();

        pager = findViewById(R.id.pager);
        // The listener is added before setAdapter. setupWithViewPager then builds one tab per
        // adapter page.
        adapter = new NewsPagerAdapter(fm, this, firstIndex, firstIndex, secondIndex, NewsFragment.PAGE_TYPE,
                tokenPrimary, tokenSecondary);
        pager.addOnPageChangeListener(this);

        pager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.titles);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setupWithViewPager(pager);

        // Resets the news start count once per onCreate, as opening the community resets the
        // forum count.
        NewsStartCounter.reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home button closes this activity instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
        // Records activity at pause time, which PinLockManager can use when deciding whether to
        // show the lock.
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        // Runs on every resume, so returning from the background can bring up the PIN lock over
        // the news pages.
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Returns the page fragment the adapter already holds for this position and asks it to
        // refresh whenever the user moves to it.
        NewsFragment fragment = (NewsFragment) adapter.instantiateItem(pager, position);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
