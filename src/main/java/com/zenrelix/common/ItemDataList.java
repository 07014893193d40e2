/*
 * Carries a list-level record across Android component boundaries as a Parcelable: identifiers,
 * display and state fields, plus a list of ItemData. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order. CREATOR is how the platform reaches that constructor.
 */
package com.zenrelix.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemDataList implements Parcelable {
    public int itemId = 0;
    public int parentId = 0;
    public String title;

    public String tag;

    public int count;

    public int index;

    public int iconResId;
    public int color;
    public String url;
    public String thumbnailUrl;
    public String path;
    public String description;
    public long timestamp = 0;
    public int sortOrder = 0;
    public int flags = 0;
    public boolean isHidden = false;
    public boolean isLocked = false;
    public boolean isFavourite = false;
    public boolean isSynced = false;
    public int level = 0;

    public int position = 0;
    public boolean selected = false;
    public int total = 0;

    /**
     * Starts empty, but after unparcelling it is null whenever the writer's list was null, so
     * readers must check for null.
     */
    public ArrayList<ItemData> items = new ArrayList<ItemData>();

	public ItemDataList()
	{
		
	}

    /**
     * Reads fields in the order writeToParcel writes them, not in declaration order. For example,
     * count comes after thumbnailUrl and index after flags. Adding or moving a field means
     * changing both methods in the same way, or every later value is misread.
     */
    protected ItemDataList(Parcel in) {
        this.itemId = in.readInt();
        this.parentId = in.readInt();
        this.title = in.readString();
        this.iconResId = in.readInt();
        this.color = in.readInt();
        this.url = in.readString();
        this.thumbnailUrl = in.readString();
		this.count = in.readInt();
        this.sortOrder = in.readInt();
        this.path = in.readString();
        this.description = in.readString();
        this.timestamp = in.readLong();
        this.flags = in.readInt();
        this.index = in.readInt();
        // Each boolean takes one byte, and any non-zero byte reads as true.
        this.isHidden = in.readByte() != 0;
        this.isLocked = in.readByte() != 0;
        this.isFavourite = in.readByte() != 0;
        this.isSynced = in.readByte() != 0;
        this.level = in.readInt();
        this.position = in.readInt();
        this.tag = in.readString();
        this.selected = in.readByte() != 0;
        this.total = in.readInt();

        // A leading marker byte of 0x01 means a list follows, and any other value restores null. A
        // null list and an empty list therefore stay distinct after a round trip.
        if (in.readByte() == 0x01) {
            items = new ArrayList();
            in.readList(items, ItemData.class.getClassLoader());
        } else {
            items = null;
        }
    }

    @Override
	public int describeContents() {
		return 0;
	}
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.itemId);
        out.writeInt(this.parentId);
        out.writeString(this.title);
        out.writeInt(this.iconResId);
        out.writeInt(this.color);
        out.writeString(this.url);
        out.writeString(this.thumbnailUrl);
        out.writeInt(this.count);
        out.writeInt(this.sortOrder);
        out.writeString(this.path);
        out.writeString(this.description);
        out.writeLong(this.timestamp);
        out.writeInt(this.flags);
        out.writeInt(this.index);
        out.writeByte((byte) (this.isHidden ? 1 : 0));
        out.writeByte((byte) (this.isLocked ? 1 : 0));
        out.writeByte((byte) (this.isFavourite ? 1 : 0));
        out.writeByte((byte) (this.isSynced ? 1 : 0));
        out.writeInt(this.level);
        out.writeInt(this.position);
        out.writeString(this.tag);
        out.writeByte((byte) (this.selected ? 1 : 0));
        out.writeInt(this.total);

        if (items == null) {
            out.writeByte((byte) (0x00));
        } else {
            out.writeByte((byte) (0x01));
            out.writeList(items);
        }
    }

	public static final Parcelable.Creator<ItemDataList> CREATOR = new Parcelable.Creator<ItemDataList>() {
		public ItemDataList createFromParcel(Parcel in) {
            return new ItemDataList(in);
		}

		public ItemDataList[] newArray(int size) {
			return new ItemDataList[size];
		}
	};
    
	
}
