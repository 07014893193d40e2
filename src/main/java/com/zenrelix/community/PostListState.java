package com.zenrelix.community;

import java.util.ArrayList;

/**
 * Paging state shared by PostListFragment and its loader. The fragment replaces it with each
 * non-empty successful result.
 */
public class PostListState {
    public boolean loading;
    public boolean failed;
    public int mode;       //0 is initial load, 1 is reload (pull down), 2 is pull up (next data)
    public ArrayList<PostItem> items;
    public int loadedCount;
    public int forumId;
    public int applicationId;
    public String apiKey;
    public String apiSecret;

    public PostListState() {
        loading = false;
        failed = false;
        mode = 0;
        loadedCount = 0;
        items = new ArrayList<>();
    }

}
