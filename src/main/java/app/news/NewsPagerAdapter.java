/*
 * Supplies the two tabs of a view pager: position 0 is a main-mode NewsFragment and position 1 is
 * a favorites-mode one. Both are built from the ids, row count and API values given to the
 * constructor, and the tab titles come from string resources.
 */
package app.news;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrelix.common.ItemData;
import com.zenrelix.news.NewsFragment;

public class NewsPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private int pageCount = 2;
    int sourceId;
    int favoritesSourceId;
    int articleSourceId;
    int rowCount;
    String apiKey;
    String apiSecret;
    ItemData pendingItem = null;

    public NewsPagerAdapter(FragmentManager fm, Context context, int itemId, int favoritesItemId, int articleId, int rowCount, String apiKey, String apiSecret) {
        super(fm);
        this.context = context;
        this.sourceId = itemId;
        this.favoritesSourceId = favoritesItemId;
        this.articleSourceId = articleId;
        this.rowCount = rowCount;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Any position other than 0 gets the favorites title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0? context.getResources().getString(StringIds.tabNews) :
                context.getResources().getString(StringIds.tabFavorites);

    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // pendingItem goes only to the first page-0 fragment built after it is set and is then
            // cleared, so a later rebuild of that page starts without it.
            if(pendingItem != null) {
                NewsFragment fragment = NewsFragment.newInstanceWithItem(NewsLoader.MODE_MAIN, sourceId, articleSourceId, rowCount, apiKey, apiSecret, null, pendingItem);
                pendingItem = null;
                return fragment;
            }

            return NewsFragment.newInstance(NewsLoader.MODE_MAIN, sourceId, articleSourceId, rowCount, apiKey, apiSecret, null);
        } else if (position == 1) {
            return NewsFragment.newInstance(NewsLoader.MODE_FAVORITES, favoritesSourceId, articleSourceId, rowCount, apiKey, apiSecret, null);
        }
        else  return null;
    }

}
