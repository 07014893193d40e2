/*
 * Carries one list row's fields between parsers, adapters and screens, and lets Android pass it
 * between components as a Parcelable. Only some of the fields are parcelled. The constructor that
 * takes a Parcel and writeToParcel must read and write exactly the same fields in the same order.
 * Every other field, including comments, parentPost and the placeholder flags, comes back as 0,
 * false or null after a round trip.
 */
package com.zenrelix.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrelix.community.PollData;

import java.util.ArrayList;

/**
 * One feed item: a news article, a forum post, or a placeholder row (loading, error, ad) in a
 * list. Fields are filled by the item parsers and read by the adapters.
 */
public class ItemData implements Parcelable {
    public int id;
    public int applicationId;
    public int type;
    public int userId;
    public int userLevel;
    public int groupId;
    public int pinned;
    public int explicit;
    public int mediaType;
    public int status;
    public int likes;
    public int commentCount;
    public int viewCount;
    public int category;

    public boolean liked;
    public boolean changed;
    public boolean inDetail;
    public boolean endMarker;
    public boolean loadMore;
    public boolean loadingDummy;
    public boolean loadingError;
    public boolean isAd;
    public boolean isSearchItem;
    public boolean showTopFrame;

    public String title;
    public String subtitle;
    public String body;
    public String text;
    public String author;
    public String authorPictureUrl;
    public String publisher;
    public String categoryName;
    public String categoryThumb;
    public String userName;
    public String userThumb;
    public String userBadge;
    public String groupName;
    public String imageUrl;
    public String url;
    public String links;
    public String searchText;
    public String extraData;
    public String replyTo;
    public String dateCreated;
    public String modifiedDate;
    public String lastActivity;
    public String relativeDate;
    public String validFrom;

    public ArrayList<CommentItemData> comments;
    public ArrayList<ItemMediaData> media;
    public ArrayList<PollData> pollOptions;
    public ItemData parentPost;

    public ItemData() {
    }

    /**
     * Rebuilds an item from a parcel. A field added here must be added at the same position in
     * writeToParcel, or every later read gets the wrong value.
     */
    protected ItemData(Parcel in) {
        id = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        body = in.readString();
        categoryName = in.readString();
        validFrom = in.readString();
        relativeDate = in.readString();
        likes = in.readInt();
        commentCount = in.readInt();
        // What the thread and the image viewer read of a post.
        type = in.readInt();
        userId = in.readInt();
        groupId = in.readInt();
        applicationId = in.readInt();
        // liked travels as a byte, and any non-zero byte reads as true.
        liked = in.readByte() != 0;
        userName = in.readString();
        userThumb = in.readString();
        groupName = in.readString();
        dateCreated = in.readString();
        // The casts are unchecked: the lists come back as whatever was serialized, which works
        // because ItemMediaData and PollData are Serializable.
        media = (ArrayList<ItemMediaData>) in.readSerializable();
        pollOptions = (ArrayList<PollData>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(body);
        out.writeString(categoryName);
        out.writeString(validFrom);
        out.writeString(relativeDate);
        out.writeInt(likes);
        out.writeInt(commentCount);
        out.writeInt(type);
        out.writeInt(userId);
        out.writeInt(groupId);
        out.writeInt(applicationId);
        // liked is written as a single byte, 1 for true and 0 for false, matching the read in the
        // constructor.
        out.writeByte((byte) (liked ? 1 : 0));
        out.writeString(userName);
        out.writeString(userThumb);
        out.writeString(groupName);
        out.writeString(dateCreated);
        out.writeSerializable(media);
        out.writeSerializable(pollOptions);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this creator to rebuild items and arrays of items when they are unparcelled.
     */
    public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
        public ItemData createFromParcel(Parcel in) {
            return new ItemData(in);
        }

        public ItemData[] newArray(int size) {
            return new ItemData[size];
        }
    };
}
