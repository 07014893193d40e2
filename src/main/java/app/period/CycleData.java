/*
 * Mutable holder for one cycle's data: a sparse array of entries, dates, a cycle day and three
 * int-keyed Android sparse arrays of counts, flags and values. The count, flag and value arrays, a
 * record list and a ready flag come in through the five-argument constructor; entries, dates and
 * cycle day come in through setters. Getters hand back the stored references, so a caller's
 * changes to an array show up in this object.
 */
package app.period;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Calendar;

public class CycleData {
    private SparseArray entries;
    private Calendar startDate;
    private Calendar endDate;
    private int cycleDay;
    private boolean ready = false;
    private ArrayList records = null;
    private SparseIntArray intCounts=null;
    private SparseBooleanArray boolFlags=null;
    private SparseIntArray intValues=null;

    public SparseArray getEntries() {
        return entries;
    }

    public SparseIntArray getIntValues() {
        return intValues;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public int getCycleDay() {
        return cycleDay;
    }

    public SparseBooleanArray getBoolFlags() {
        return boolFlags;
    }

    public SparseIntArray getIntCounts() {
        return intCounts;
    }

    public void setEntries(SparseArray entries) {
        this.entries = entries;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
    }

    public CycleData(ArrayList records, SparseIntArray intCounts, SparseBooleanArray boolFlags, SparseIntArray intValues, boolean ready) {
        this.records = records;
        this.ready = ready;
        this.intCounts = intCounts;
        this.boolFlags = boolFlags;
        this.intValues = intValues;
    }

    /**
     * Leaves every reference field null, cycleDay 0 and ready false until setters fill them.
     */
    public CycleData() {
    }
}
