/*
 * Pairs a calendar date with a double value in two public fields.
 */
package app.period;

import java.util.Calendar;

public class DateValue {
    public Calendar date;
    public double value;

    public DateValue(Calendar date, double v) {
        this.date = date;
        this.value = v;
    }
}
