package backup;

/**
 * A change to a stored period still to be sent to the sync server: type 1 deletes period, any
 * other type replaces period with newPeriod. Periods are PeriodRecord JSON.
 */
public class PendingAction {
    private int type;
    private String period;
    private String newPeriod;

    public PendingAction(int type, String period, String newPeriod) {
        this.type = type;
        this.period = period;
        this.newPeriod = newPeriod;
    }

    public int getType() {
        return type;
    }

    public String getPeriod() {
        return period;
    }

    public String getNewPeriod() {
        return newPeriod;
    }
}
