/*
 * Plain mutable record for one list entry, with public fields and no accessors; the constructor
 * only sets pinned to false, while selected, expanded and read start false, numbers at 0 and
 * strings at null.
 */
package com.zenrelix.community;

import com.zenrelix.common.ItemData;

public class PostItem {
    public String title;
    public String subtitle;
    public String createdDate;
    public String authorName;
    public String lastActivity;
    public int replyCount;
    public int sortOrder;
    public boolean pinned;
    public ItemData itemData;
    public boolean selected = false;
    public boolean expanded = false;
    public boolean read = false;
    public int notificationId;
    public int groupId;
    public String thumbPath;
    public String timestamp;
    public String groupName;
    public String userName;
    public String relativeTime;

    public PostItem() {
        pinned = false;
    }
}
