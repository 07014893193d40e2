package com.zenrelix.periodlite.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the day_record table: the symptoms, moods, note and readings of one day. Months are
 * 0-based as in Calendar. mood and symptoms are bit sets, one bit per mood or symptom.
 */
public class DayRecord implements Parcelable {

    public int year;
    public int month;
    public int day;
    public String note = "";
    public int intercourse;
    public double temperature;
    public double weight;
    public long mood;
    public int pms;
    public long symptoms;
    public int headache;

    public static final Parcelable.Creator<DayRecord> CREATOR = new Parcelable.Creator<DayRecord>() {
        @Override
        public DayRecord createFromParcel(Parcel source) {
            return new DayRecord(source.readInt(), source.readInt(), source.readInt(),
                    source.readString(), source.readInt(), source.readDouble(), source.readDouble(),
                    source.readLong(), source.readInt(), source.readLong(), source.readInt());
        }

        @Override
        public DayRecord[] newArray(int size) {
            return new DayRecord[size];
        }
    };

    public DayRecord(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DayRecord(int year, int month, int day, String note, int intercourse, double temperature,
                     double weight, long mood, int pms, long symptoms, int headache) {
        this(year, month, day);
        this.note = note;
        this.intercourse = intercourse;
        this.temperature = temperature;
        this.weight = weight;
        this.mood = mood;
        this.pms = pms;
        this.symptoms = symptoms;
        this.headache = headache;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * Takes the other record's readings, symptoms and moods; the note stays.
     */
    public void copyFrom(DayRecord other) {
        intercourse = other.intercourse;
        temperature = other.temperature;
        weight = other.weight;
        mood = other.mood;
        pms = other.pms;
        symptoms = other.symptoms;
        headache = other.headache;
    }

    /**
     * Takes everything the other record holds; its note only when it has one.
     */
    public void merge(DayRecord other) {
        copyFrom(other);
        if (other.note != null) {
            note = other.note;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeString(note);
        dest.writeInt(intercourse);
        dest.writeDouble(temperature);
        dest.writeDouble(weight);
        dest.writeLong(mood);
        dest.writeInt(pms);
        dest.writeLong(symptoms);
        dest.writeInt(headache);
    }
}
