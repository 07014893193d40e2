/*
 * Carries one temperature card from TemperatureCardLoader: a date, a temperature and a list of
 * dated values. The fields are set only in the constructor, and the list is kept and returned as
 * the same reference.
 */
package period;

import java.util.ArrayList;
import java.util.Calendar;

import app.period.DateValue;

public class TemperatureCardData
{
    private double temperature;
    private ArrayList<DateValue> records;
    private Calendar date;
    
    public TemperatureCardData(final Calendar date, final double temperature, final ArrayList<DateValue> records) {
        this.temperature = temperature;
        this.records = records;
        this.date = date;
    }
    
    public Calendar getDate() {
        return this.date;
    }
    
    public ArrayList<DateValue> getRecords() {
        return this.records;
    }
    
    public double getTemperature() {
        return this.temperature;
    }
}
