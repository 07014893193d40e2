/*
 * Holds computed cycle data: period records, per-key lists of period, fertile and ovulation days,
 * day records, a start date and a validity flag, all exposed through plain getters.
 */
package period;

import android.util.SparseArray;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;

public class PeriodData {
    private SparseArray<DayRecord> dayRecords;
    private ArrayList<PeriodRecord> periods = null;
    private Calendar startDate;
    private SparseArray<ArrayList<Integer>> periodDays = null;
    private SparseArray<ArrayList<Integer>> fertileDays = null;
    private SparseArray<ArrayList<Integer>> ovulationDays = null;
    /**
     * False from the empty constructor; otherwise whatever the caller passes in.
     */
    private boolean valid;

    /**
     * Creates an invalid, empty holder in which every getter returns null until the setters fill
     * in the day records and the start date.
     */
    public PeriodData()
    {
        periods = null;
        valid = false;
        periodDays = null;
        fertileDays = null;
        ovulationDays = null;
    }

    /**
     * Keeps the given references as they are; the day records and start date are not set here and
     * stay null until their setters run.
     */
    public PeriodData(ArrayList<PeriodRecord> periods, SparseArray<ArrayList<Integer>> periodDays, SparseArray<ArrayList<Integer>> fertileDays,
                      SparseArray<ArrayList<Integer>> ovulationDays, boolean valid)
    {
        this.periods = periods;
        this.valid = valid;
        this.periodDays = periodDays;
        this.fertileDays = fertileDays;
        this.ovulationDays = ovulationDays;
    }

    /**
     * The getters return the stored objects themselves, so changes made by callers show up in this
     * instance.
     */
    public SparseArray<DayRecord> getDayRecords() {
        return dayRecords;
    }

    public void setDayRecords(SparseArray<DayRecord> dayRecords) {
        this.dayRecords = dayRecords;
    }

    public ArrayList<PeriodRecord> getPeriods() {
        return periods;
    }

    public SparseArray<ArrayList<Integer>> getOvulationDays() {
        return ovulationDays;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public SparseArray<ArrayList<Integer>> getFertileDays() {
        return fertileDays;
    }

    public SparseArray<ArrayList<Integer>> getPeriodDays() {
        return periodDays;
    }

    public boolean isValid() {
        return valid;
    }
}
