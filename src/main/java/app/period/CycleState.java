/*
 * Holds one set of cycle data: a list of cycle dates, sparse arrays of period, ovulation and
 * fertile days, daily events, a reference date and an enabled flag. The day arrays and the flag
 * can only be set by the five-argument constructor, while daily events and the reference date are
 * set afterwards through their setters. Getters return the stored objects themselves, so callers
 * share them and can change them.
 */
package app.period;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;

public class CycleState {

    private SparseArray dailyEvents;
    private Calendar referenceDate;
	private boolean enabled = false;

	public SparseArray getDailyEvents() {
		return this.dailyEvents;
	}

	public ArrayList getCycleDates() {
		return this.cycleDates;
	}

	public SparseArray getFertileDays() {
		return this.fertileDays;
	}

	private ArrayList cycleDates = null;
	private SparseArray periodDays = null;
	private SparseArray ovulationDays = null;
	private SparseArray fertileDays = null;

	/**
	 * Leaves every reference null and enabled false.
	 */
	public CycleState() {
		
	}
	
	public Calendar getReferenceDate() {
		return referenceDate;
	}

	public SparseArray getOvulationDays() {
		return ovulationDays;
	}
	
	public SparseArray getPeriodDays() {
		return periodDays;
	}

	public boolean isEnabled() {
		return enabled;
	}

    public void setDailyEvents(SparseArray converted) {
		this.dailyEvents = converted;
    }

    public void setReferenceDate(Calendar reference) {
		this.referenceDate = reference;
    }

    public CycleState(ArrayList cycleDates, SparseArray periodDays, SparseArray ovulationDays, SparseArray fertileDays, boolean enabled) {
        this.cycleDates = cycleDates;
        this.enabled = enabled;
		this.periodDays = periodDays;
		this.ovulationDays = ovulationDays;
		this.fertileDays = fertileDays;
    }
}
