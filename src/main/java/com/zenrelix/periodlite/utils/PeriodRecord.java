/*
 * Holds one logged menstrual cycle as plain public fields: start, end and ovulation dates stored
 * as separate year, zero-based month and day ints, the period, cycle and luteal lengths in days,
 * and a note with four int markers. Constructors build a record from raw values, from a CycleInfo
 * as it stands, or from a CycleInfo closed at a given day. Lengths are derived through
 * CalendarUtils.daysBetween and predicted ovulation through CycleUtils.ovulationDate. The same
 * field order is used for Parcel transport and for the JSON export, and a year of zero in the end
 * or ovulation fields means that date is not set.
 */
package com.zenrelix.periodlite.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.CycleUtils;

public class PeriodRecord implements Parcelable{

    /**
     * recordId is set only by the full constructor, the copy constructor and the Parcel
     * constructor; every other constructor leaves it at 0.
     */
    public int recordId;
    public int startYear;
    public int startMonth;
    public int startDay;

    /**
     * End date fields stay 0 until an end is known; the six-argument constructor fills them only
     * once the computed end date has passed.
     */
    public int endYear = 0;
    public int endMonth = 0;
    public int endDay = 0;

    /**
     * updateOvulation tests for a zero year to treat ovulation as not recorded, and both
     * updateOvulation and the CycleInfo-with-day constructor write zeros here when the predicted
     * date falls before the start.
     */
    public int ovulationYear = 0;
    public int ovulationMonth = 0;
    public int ovulationDay = 0;

    /**
     * Lengths in days; updateOvulation and the CycleInfo-with-day constructor recompute
     * cycleLength and lutealLength against a closing day.
     */
    public int periodLength;
    public int cycleLength;
    public int lutealLength;

    /**
     * note defaults to an empty string, but the full constructor, the copy constructor and
     * readFromParcel assign whatever they receive, which may be null.
     */
    public String note = "";
    public int mood = 0;
    public int pms = 0;
    public int headache = 0;
    public int symptoms = 0;

    /**
     * Android rebuilds a PeriodRecord from a Parcel through this static CREATOR, which delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<PeriodRecord> CREATOR = new Parcelable.Creator<PeriodRecord>() {
        @Override
        public PeriodRecord createFromParcel(Parcel source) {
            PeriodRecord record = new PeriodRecord(source);  //using parcelable constructor

            return record;
        }

        @Override
        public PeriodRecord[] newArray(int size) {
            return new PeriodRecord[size];
        }
    };

    public PeriodRecord(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a field added to or moved in
     * one method must be matched in the other, or every later value lands in the wrong field.
     */
    private void readFromParcel(Parcel in) {

        recordId = in.readInt();
        startYear = in.readInt();
        startMonth = in.readInt();
        startDay = in.readInt();
        endYear = in.readInt();
        endMonth = in.readInt();
        endDay = in.readInt();
        ovulationYear = in.readInt();
        ovulationMonth = in.readInt();
        ovulationDay = in.readInt();
        periodLength = in.readInt();
        cycleLength = in.readInt();
        lutealLength = in.readInt();
        note = in.readString();
        mood = in.readInt();
        pms = in.readInt();
        headache = in.readInt();
        symptoms = in.readInt();

    }

    /**
     * Closes the cycle at the given day: it settles the luteal length, sets cycleLength to the
     * days between that day and the start, and predicts ovulation again from the new lengths. A
     * null day leaves the record unchanged.
     */
    public void updateOvulation(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        // Supplies the default luteal length used when no earlier ovulation is available.
        CycleInfo cycle = CycleInfo.getInstance(PeriodApp.getInstance());
        GregorianCalendar start = new GregorianCalendar(startYear, startMonth, startDay);
        Calendar ovulation = new GregorianCalendar(ovulationYear, ovulationMonth, ovulationDay);
        // The default luteal length is taken when ovulation is unset (year 0) or falls on or after
        // the closing day. Otherwise a stored luteal length equal to the default is kept, and any
        // other value is replaced by the days between the closing day and ovulation.
        if (ovulationYear == 0 || !ovulation.before(calendar)) {
            lutealLength = cycle.lutealLength;
        } else {
            if (lutealLength != cycle.lutealLength) {
                lutealLength = CalendarUtils.daysBetween(calendar, ovulation);
            }
        }
        // For example, if daysBetween reports 28 for the closing day and the start, cycleLength
        // becomes 28 and feeds the ovulation prediction below.
        cycleLength = CalendarUtils.daysBetween(calendar, start);

        Calendar newOvulation = CycleUtils.ovulationDate(startYear, startMonth, startDay, cycleLength, lutealLength);
        // A predicted ovulation earlier than the start clears both the ovulation date and the
        // luteal length, so the zero-year rule marks it as unset.
        if (newOvulation.before(start)) {
            ovulationYear = 0;
            ovulationMonth = 0;
            ovulationDay = 0;
            lutealLength = 0;
        } else {
            ovulationYear = newOvulation.get(Calendar.YEAR);
            ovulationMonth = newOvulation.get(Calendar.MONTH);
            ovulationDay = newOvulation.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Replaces only the start date, the end date and the period length from the cycle; cycle
     * length, luteal length, ovulation and the note keep their values. A null cycle changes
     * nothing.
     */
    public void setCycle(CycleInfo cycle) {
        if (cycle == null) {
            return;
        }
        Calendar start = cycle.getStartDate();
        startYear = cycle.startYear;
        startMonth = cycle.startMonth;
        startDay = cycle.startDay;
        Calendar end = cycle.getPeriodEnd();
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH);
        endDay = end.get(Calendar.DAY_OF_MONTH);
        // One is added so the start day itself counts: a daysBetween result of 4 gives a
        // periodLength of 5.
        periodLength = CalendarUtils.daysBetween(end, start) + 1;
    }

    /**
     * Builds a record from a start date and three lengths, computing the end date and the
     * predicted ovulation through CycleUtils.
     */
    public PeriodRecord(int startYear, int startMonth, int startDay, int periodLength, int cycleLength, int lutealLength) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.periodLength = periodLength;
        this.cycleLength = cycleLength;
        this.lutealLength = lutealLength;
        Calendar end = CycleUtils.periodEndDate(startYear, startMonth, startDay, periodLength);
        CalendarUtils.setStartOfDay(end);
        Calendar current = Calendar.getInstance();
        // The end date is stored only once the current time is after it; while the period has not
        // yet finished, the end fields stay 0.
        if (current.after(end)) {
            endYear = end.get(Calendar.YEAR);
            endMonth = end.get(Calendar.MONTH);
            endDay = end.get(Calendar.DAY_OF_MONTH);
        }

        // Ovulation is stored here with no check against the start date.
        Calendar ovulation = CycleUtils.ovulationDate(startYear, startMonth, startDay, cycleLength, lutealLength);
        ovulationYear = ovulation.get(Calendar.YEAR);
        ovulationMonth = ovulation.get(Calendar.MONTH);
        ovulationDay = ovulation.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Copies a cycle as it stands, including its period end and ovulation date. The lengths are
     * taken from the cycle rather than recomputed, and a null cycle leaves every field at its
     * default.
     */
    public PeriodRecord(CycleInfo cycle) {
        if (cycle == null) {
            return;
        }
        startYear = cycle.startYear;
        startMonth = cycle.startMonth;
        startDay = cycle.startDay;
        Calendar end = cycle.getPeriodEnd();
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH);
        endDay = end.get(Calendar.DAY_OF_MONTH);
        Calendar ovulation = cycle.getOvulationDate();
        ovulationYear = ovulation.get(Calendar.YEAR);
        ovulationMonth = ovulation.get(Calendar.MONTH);
        ovulationDay = ovulation.get(Calendar.DAY_OF_MONTH);
        periodLength = cycle.periodLength;
        cycleLength = cycle.cycleLength;
        lutealLength = cycle.lutealLength;
    }

    /**
     * Closes the given cycle at today: period length and cycle length are derived from its dates,
     * while luteal length and ovulation depend on whether ovulation was logged. A null cycle
     * leaves every field at its default.
     */
    public PeriodRecord(CycleInfo cycle, Calendar today) {
        if (cycle == null) {
            return;
        }
        Calendar start = cycle.getStartDate();
        startYear = cycle.startYear;
        startMonth = cycle.startMonth;
        startDay = cycle.startDay;
        Calendar end = cycle.getPeriodEnd();
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH);
        endDay = end.get(Calendar.DAY_OF_MONTH);
        periodLength = CalendarUtils.daysBetween(end, start) + 1;
        // Cycle length runs from the start up to today, as counted by daysBetween.
        cycleLength = CalendarUtils.daysBetween(today, start);

        // A logged ovulation before today is kept, and the luteal length becomes the days between
        // today and that ovulation. A logged ovulation on or after today leaves the ovulation
        // fields at 0 and sets the luteal length to 0.
        if (cycle.isOvulationLogged()) {
            Calendar ovulation = cycle.getOvulationDate();
            if (ovulation.before(today)) {
                ovulationYear = ovulation.get(Calendar.YEAR);
                ovulationMonth = ovulation.get(Calendar.MONTH);
                ovulationDay = ovulation.get(Calendar.DAY_OF_MONTH);
                lutealLength = CalendarUtils.daysBetween(today, ovulation);
            } else {
                lutealLength = 0;
            }
        } else {
            // Without a logged ovulation, the cycle's default luteal length is used to predict
            // one; a prediction earlier than the start clears both, as in updateOvulation.
            lutealLength = cycle.lutealLength;

            Calendar ovulation = CycleUtils.ovulationDate(startYear, startMonth, startDay, cycleLength, lutealLength);
            if (ovulation.before(start)) {
                ovulationYear = 0;
                ovulationMonth = 0;
                ovulationDay = 0;
                lutealLength = 0;
            } else {
                ovulationYear = ovulation.get(Calendar.YEAR);
                ovulationMonth = ovulation.get(Calendar.MONTH);
                ovulationDay = ovulation.get(Calendar.DAY_OF_MONTH);
            }
        }
    }

    //full constructor
    public PeriodRecord(int id, int startYear, int startMonth, int startDay,
                        int endYear, int endMonth, int endDay,
                        int ovulationYear, int ovulationMonth, int ovulationDay,
                        int periodLength, int cycleLength, int lutealLength,
                        String note, int mood, int pms, int headache, int symptoms) {
        this.recordId = id;
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.ovulationYear = ovulationYear;
        this.ovulationMonth = ovulationMonth;
        this.ovulationDay = ovulationDay;
        this.periodLength = periodLength;
        this.cycleLength = cycleLength;
        this.lutealLength = lutealLength;

        this.note = note;
        this.mood = mood;
        this.pms = pms;
        this.headache = headache;
        this.symptoms = symptoms;
    }

    //Copy constructor
    public PeriodRecord(PeriodRecord record) {
        // Field-by-field copy, so record must not be null; the note reference is shared, and
        // Strings cannot change.
        this.recordId = record.recordId;
        this.startYear = record.startYear;
        this.startMonth = record.startMonth;
        this.startDay = record.startDay;
        this.endYear = record.endYear;
        this.endMonth = record.endMonth;
        this.endDay = record.endDay;
        this.ovulationYear = record.ovulationYear;
        this.ovulationMonth = record.ovulationMonth;
        this.ovulationDay = record.ovulationDay;
        this.periodLength = record.periodLength;
        this.cycleLength = record.cycleLength;
        this.lutealLength = record.lutealLength;

        this.note = record.note;
        this.mood = record.mood;
        this.pms = record.pms;
        this.headache = record.headache;
        this.symptoms = record.symptoms;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeInt(startYear);
        dest.writeInt(startMonth);
        dest.writeInt(startDay);
        dest.writeInt(endYear);
        dest.writeInt(endMonth);
        dest.writeInt(endDay);
        dest.writeInt(ovulationYear);
        dest.writeInt(ovulationMonth);
        dest.writeInt(ovulationDay);
        dest.writeInt(periodLength);
        dest.writeInt(cycleLength);
        dest.writeInt(lutealLength);
        dest.writeString(note);
        dest.writeInt(mood);
        dest.writeInt(pms);
        dest.writeInt(headache);
        dest.writeInt(symptoms);
    }

    /**
     * Serializes every field except recordId under a top-level "period" object, indented by one
     * space per level. Any exception is logged, and an empty string is returned instead.
     */
    public String toJson() {
        try {
            JSONObject main = new JSONObject();
            JSONObject period = new JSONObject();
            main.put("period", period);
            period.put("start_year", startYear);
            period.put("start_month", startMonth);
            period.put("start_day", startDay);
            period.put("end_year", endYear);
            period.put("end_month", endMonth);
            period.put("end_day", endDay);
            period.put("ovulation_year", ovulationYear);
            period.put("ovulation_month", ovulationMonth);
            period.put("ovulation_day", ovulationDay);
            period.put("period_length", periodLength);
            period.put("cycle_length", cycleLength);
            period.put("luteal_length", lutealLength);
            period.put("note", note);
            period.put("mood", mood);
            period.put("pms", pms);
            period.put("headache", headache);
            period.put("symptoms", symptoms);
            return main.toString(1);
        } catch (Exception e) {
            Log.e("PeriodRecord", "toJson", e);
        }
        return "";
    }
}
