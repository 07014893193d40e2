/*
 * Mutable record for one list row: its item, display strings, and flags that mark it as a loading,
 * placeholder or header row.
 */
package com.zenrelix.community;

import com.zenrelix.common.ItemData;

public class ListRow {
    public ItemData item;
    public String imageUrl;
    public String title;
    public String subtitle;
    public int rank;
    public int type;
    public String id;
    public boolean isChecked = false;
    public String url;
    public boolean isLoading = false;
    public boolean isPlaceholder = false;
    public boolean isHeader = false;
}
