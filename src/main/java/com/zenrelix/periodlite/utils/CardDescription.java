/*
 * Holds a Parcelable description of one card: a CardType, three ints copied from that type, an
 * enabled flag and a pending flag taken from the type's pinned state. Equality and hashing depend
 * only on the type, so descriptions that differ in their flags still match in lists and sets.
 */
package com.zenrelix.periodlite.utils;

import android.os.Parcel;
import android.os.Parcelable;

import app.period.CardType;

public class CardDescription implements Parcelable {

    private CardType type;

    private int year;
    private int month;
    private int day;

    private boolean selected;
    private boolean pending;

    /**
     * year, month and day are filled from the type's title, help and icon resource ids, and
     * pending from isPinned.
     */
    public CardDescription(CardType type, boolean enabled) {
        setType(type);
        year = type.getTitleRes();
        month = type.getHelpRes();
        day = type.getIconRes();
        selected = enabled;
        pending = type.isPinned();
    }

    public CardDescription() {
    }

    CardDescription(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and turns each flag back into a
     * boolean from an int of 1 or 0.
     */
    private void readFromParcel(Parcel in) {
        type = CardType.fromValue(in.readInt());
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        selected = in.readInt() == 1;
        pending = in.readInt() == 1;
    }

    public CardType getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isEnabled() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {

        // Only the type is compared, so a disabled description equals an enabled one of the same
        // type. hashCode uses the same type, which keeps the two methods consistent.
        if(o != null && o instanceof CardDescription && ((CardDescription)o).getType() == getType()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }


    public boolean isPending() {
        return pending;
    }

    public void setEnabled(boolean selected) {
        this.selected = selected;
    }

    public void setType(CardType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds "value,flag". For example, an enabled card whose type value is 3 gives "3,1".
        stringBuilder.append(type.getValue()).append(",").append(selected ? "1" : "0");
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the type as its int value followed by the other five fields. The read order must
        // match this.
        dest.writeInt(type.getValue());
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(pending ? 1 : 0);
    }

    public static final Creator<CardDescription> CREATOR
            = new Creator<CardDescription>() {
        public CardDescription createFromParcel(Parcel in) {
            return new CardDescription(in);
        }

        public CardDescription[] newArray(int size) {
            return new CardDescription[size];
        }
    };
}
