package com.zenrelix.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The state of one item's detail screen: the item's own fields, the keys to ask the server with,
 * and the rows (article and comments) with their paging flags.
 */
public class ItemDetails implements Parcelable, Serializable {
    public String apiKey;
    public String apiSecret;
    public int appId;
    public int streamId;
    public int articleId;
    public int groupId;
    public int userId;
    public int userLevel;
    public int likes;
    public int commentCount;
    public int viewCount;
    public boolean likeClicked;
    public boolean favorite;
    public boolean commentClicked;
    public boolean expanded;
    public boolean loading;
    public boolean lastPage;
    public boolean error;
    public String title;
    public String subtitle;
    public String body;
    public String category;
    public String categoryName;
    public String author;
    public String publisher;
    public String groupName;
    public String userName;
    public String userThumb;
    public String thumbPath;
    public String fullPath;
    public String date;
    public String localizedDate;
    public String extraData;
    public ArrayList<CommentItemData> items;
    public ArrayList<ItemMediaData> media;

    // The whole object travels in one serialized block.
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemDetails> CREATOR = new Creator<ItemDetails>() {
        public ItemDetails createFromParcel(Parcel in) {
            return (ItemDetails) in.readSerializable();
        }

        public ItemDetails[] newArray(int size) {
            return new ItemDetails[size];
        }
    };
}
