/*
 * An AsyncTaskLoader that fetches one page of comments over HTTP from the news base URL and writes
 * the outcome into the ItemDetails it was built with. It changes that object in place and returns
 * the same instance. Each start forces a fresh load, and each stop cancels the load in flight.
 */
package feed;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.HttpResponse;
import com.zenrelix.common.ItemDetails;

import org.json.JSONArray;

import app.feed.AppPrefs;
import app.feed.ItemJsonParser;
import app.feed.JsonDownloader;

/**
 * Loads the next page of an article's comments and appends them to the details' rows, after the
 * article row and the comments loaded so far. A short page marks the last one; a failed request
 * sets error.
 */
public class CommentLoader extends AsyncTaskLoader<ItemDetails> {
    ItemDetails details;

    public CommentLoader(Context context, ItemDetails details) {
        super(context);
        this.details = details;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public ItemDetails loadInBackground() {
        int rows = AppPrefs.getInstance().getPageSize();
        // loadedsofar is items.size() - 1 because the first row of items is not a comment; for
        // example, 21 rows send 20.
        String url = AppPrefs.getInstance().getNewsBaseUrl() + "/comments/apikey/" + details.apiKey
                + "/apisecret/" + details.apiSecret + "/applicationid/" + details.appId
                + "/articleid/" + details.articleId + "/loadedsofar/" + (details.items.size() - 1) + "/rownum/" + rows;
        // error is cleared first so that a retry after a failure starts clean; each failing path
        // below sets it again.
        details.error = false;
        try {
            HttpResponse response = new JsonDownloader().fetchJson(url);
            // 204 means there are no more comments, so lastPage is set and the rows are left
            // unchanged.
            if (response.statusCode == 204) {
                details.lastPage = true;
                return details;
            }
            if (response.statusCode != 200) {
                details.error = true;
                return details;
            }
            JSONArray jComments = new JSONArray(response.body);
            for (int i = 0; i < jComments.length(); i++) {
                CommentItemData comment = ItemJsonParser.parseComment(jComments.getJSONObject(i), getContext());
                details.items.add(comment);
            }
            // A page shorter than the page size is the last one, and that includes an empty array;
            // a full page, such as 20 of 20, lets another load follow.
            details.lastPage = jComments.length() < rows;
        } catch (Exception e) {
            // Any download or JSON error sets error but keeps the comments added before the
            // failure.
            details.error = true;
        }
        return details;
    }
}
