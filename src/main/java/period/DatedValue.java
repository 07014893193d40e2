package period;

import java.util.Calendar;

//piece of data with a date this data represents
public class DatedValue {
    public Calendar date;
    public double amount;

    /**
     * Keeps the given Calendar reference, so later changes to it show here.
     */
    public DatedValue(Calendar date, double amount) {
        this.date = date;
        this.amount = amount;
    }
}
