/*
 * Parcelable holder for a list of GroupData, written as a presence byte followed by the list, so a
 * null list and an empty list come back as different values.
 */
package com.zenrelix.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Groups implements Parcelable {
    public ArrayList<GroupData> groups;

    public static final Parcelable.Creator<Groups> CREATOR = new Parcelable.Creator<Groups>() {
        @Override
        public Groups createFromParcel(Parcel source) {
            return new Groups(source);
        }

        @Override
        public Groups[] newArray(int size) {
            return new Groups[size];
        }
    };

    public Groups()
    {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 0 means null and 1 means a list follows; the reading constructor must consume the fields
        // in this same order.
        if (groups == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(groups);
        }
    }

    protected Groups(Parcel in) {

        if (in.readByte() == 1) {
            groups = new ArrayList<GroupData>();
            // The elements are rebuilt with GroupData's class loader, so GroupData must be a type
            // that writeList can write.
            in.readList(groups, GroupData.class.getClassLoader());
        } else {
            groups = null;
        }
    }
}
