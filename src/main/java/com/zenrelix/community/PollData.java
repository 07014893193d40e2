package com.zenrelix.community;

/**
 * One option of a forum poll with its vote count.
 */
public class PollData implements java.io.Serializable {
    public int id;
    public int postId;
    public int votes;
    public String text;
    public String imageUrl;
}
