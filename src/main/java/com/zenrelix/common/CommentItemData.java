package com.zenrelix.common;

/**
 * One comment (or, in a detail list, the article row and the loading, error and no-comment rows).
 */
public class CommentItemData implements java.io.Serializable {
    public int commentId;
    public int likes;
    public String category;
    public boolean isArticle;
    public boolean isError;
    public boolean isLoading;
    public boolean isNoComment;
    public String userId;
    public String userName;
    public String userPictureUrl;
    public String authorPictureUrl;
    public String title;
    public String body;
    public String text;
    public String description;
    public String replyText;
    public String thumbPath;
    public String fullPath;
    public String date;
    public String timestamp;
}
