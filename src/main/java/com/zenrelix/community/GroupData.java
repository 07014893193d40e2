package com.zenrelix.community;

/**
 * A forum group (a tab of the community screen).
 */
public class GroupData {
    public int id;
    public int groupId;
    public int createdBy;
    public int type;
    public int position;
    public String name;
    public String groupName;
    public String title;
}
