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
    public int appId;
    public int applicationId;
    public int itemId;
    public int itemType;
    public int type;
    public int postType;
    public int postId;
    public int postedBy;
    public int userId;
    public int userLevel;
    public int groupId;
    public int level;
    public int pinned;
    public int explicit;
    public int mediaType;
    public int messageType;
    public int status;
    public int likes;
    public int likeCount;
    public int commentCount;
    public int replyCount;
    public int viewCount;
    public int category;

    public boolean checked;
    public boolean liked;
    public boolean likeClicked;
    public boolean isLiked;
    public boolean changed;
    public boolean clickable;
    public boolean inDetail;
    public boolean header;
    public boolean footer;
    public boolean endMarker;
    public boolean loadMore;
    public boolean loadingDummy;
    public boolean loadingError;
    public boolean isAd;
    public boolean isError;
    public boolean isLoading;
    public boolean isKeyword;
    public boolean isSearchHint;
    public boolean isSearchItem;
    public boolean showTopFrame;

    public String title;
    public String subtitle;
    public String body;
    public String text;
    public String summary;
    public String description;
    public String author;
    public String authorPictureUrl;
    public String publisher;
    public String categoryName;
    public String categoryThumb;
    public String name;
    public String userName;
    public String userPhoto;
    public String userThumb;
    public String userAvatar;
    public String userBadge;
    public String groupName;
    public String thumbPath;
    public String imageUrl;
    public String url;
    public String links;
    public String keyword;
    public String searchText;
    public String hintText;
    public String tags;
    public String extraData;
    public String typeData;
    public String replyTo;
    public String timestamp;
    public String dateCreated;
    public String createdAt;
    public String createdDate;
    public String modifiedDate;
    public String dateText;
    public String lastActivity;
    public String localizedDate;
    public String relativeDate;
    public String validFrom;

    public ArrayList<CommentItemData> comments;
    public ArrayList<CommentItemData> commentList;
    public ArrayList<CommentItemData> commentItems;
    public ArrayList<ItemMediaData> media;
    public ArrayList<ItemMediaData> mediaItems;
    public ArrayList<ItemMediaData> mediaList;
    public ArrayList<ItemMediaData> mediaData;
    public ArrayList<PollData> polls;
    public ArrayList<PollData> pollList;
    public ArrayList<PollData> pollItems;
    public ArrayList<PollData> pollOptions;
    public ArrayList<PollData> options;
    public ItemData parentItem;
    public ItemData parentPost;

    public ItemData() {
    }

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
        checked = in.readByte() != 0;
        // What the thread and the image viewer read of a post.
        type = in.readInt();
        userId = in.readInt();
        groupId = in.readInt();
        applicationId = in.readInt();
        liked = in.readByte() != 0;
        userName = in.readString();
        userThumb = in.readString();
        groupName = in.readString();
        dateCreated = in.readString();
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
        out.writeByte((byte) (checked ? 1 : 0));
        out.writeInt(type);
        out.writeInt(userId);
        out.writeInt(groupId);
        out.writeInt(applicationId);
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
        return 0;
    }

    public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {
        public ItemData createFromParcel(Parcel in) {
            return new ItemData(in);
        }

        public ItemData[] newArray(int size) {
            return new ItemData[size];
        }
    };
}
