/*
 * Mutable record for one paged summary: offset, text, counts, a has-more flag, load state and
 * untyped items.
 */
package com.zenrelix.community;

import java.util.ArrayList;

public class PostSummary {
    public int offset = 0;
    public String title;
    public String body;
    public int count;
    public int total;
    public boolean hasMore = false;
    public boolean isLoaded = false;
    public int state = 0;
    public ArrayList items = new ArrayList();
}
