package com.zenrelix.common;

/**
 * An image or video attached to a feed item: full size, thumbnail and micro thumbnail paths with
 * their sizes as the server sends them.
 */
public class ItemMediaData implements java.io.Serializable {
    public int mediaType;
    public String thumbPath;
    public String thumbWidth;
    public String thumbHeight;
    public String fullPath;
    public String fullWidth;
    public String fullHeight;
    public String microThumbPath;
    public String microThumbWidth;
    public String microThumbHeight;
}
