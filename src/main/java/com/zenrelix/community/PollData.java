package com.zenrelix.community;

/**
 * One option of a forum poll with its vote count.
 */
public class PollData implements java.io.Serializable {
    public int id;
    public int choiceId;
    public int postId;
    public int votes;
    public String text;
    public String optionTitle;
    public String optionImage;
    public String imageUrl;
    public String fullPath;
}
