package app.data;

/**
 * Where today falls in the birth control cycle, as PillAlarms works it out: the day number (-1 on
 * a break day), the days until the next change, the week (status) and whether today was confirmed.
 */
public class PatchStatus {
    private int dayNumber;
    private int daysLeft;
    private int weekNumber;
    private boolean confirmedToday;

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public int getDayCount() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    public int getWeek() {
        return weekNumber;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public boolean isTaken() {
        return confirmedToday;
    }

    public void setConfirmedToday(boolean confirmedToday) {
        this.confirmedToday = confirmedToday;
    }
}
