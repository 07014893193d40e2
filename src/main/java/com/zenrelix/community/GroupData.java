package com.zenrelix.community;

/**
 * A forum group (a tab of the community screen). Serializable, as Groups parcels it as a list.
 */
public class GroupData implements java.io.Serializable {
    public int groupId;
    public int createdBy;
    public int type;
    public int position;
    public String groupName;
}
