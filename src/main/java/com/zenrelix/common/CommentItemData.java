package com.zenrelix.common;

/**
 * One comment (or, in a detail list, the article row and the loading, error and no-comment rows).
 */
public class CommentItemData implements java.io.Serializable {
    public int commentId;
    public int likes;
    public int likeCount;
    public String category;
    public boolean isArticle;
    public boolean isError;
    public boolean isLoading;
    public boolean isNoComment;
    public String userId;
    public String name;
    public String userName;
    public String userPhoto;
    public String userPictureUrl;
    public String authorPictureUrl;
    public String avatarUrl;
    public String title;
    public String subtitle;
    public String body;
    public String text;
    public String content;
    public String description;
    public String replyText;
    public String thumbPath;
    public String fullPath;
    public String imageUrl;
    public String imageUrlHd;
    public String date;
    public String timestamp;
    public String relativeTime;
}
