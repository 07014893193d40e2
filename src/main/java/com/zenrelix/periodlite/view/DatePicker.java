/*
 * Turns an edit text into a tap-to-pick date field that opens a platform date dialog on touch
 * instead of taking typed input. It holds a year, month and day and shows them in the medium date
 * format. Every setter stores its value and then re-renders the text. A date picked in the dialog
 * goes through onDateSet into setDate, clears focus, and is passed on to the optional
 * DateSetListener.
 */
package com.zenrelix.periodlite.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;

import app.period.ui.ErrorReporter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends AppCompatEditText implements DatePickerDialog.OnDateSetListener {
	protected int year;
	protected int month;
	protected int day;
	protected DateSetListener listener = null;
	protected java.text.DateFormat dateFormat;
    
    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // The field cannot take focus for typing, so values arrive only through the dialog or the
        // setters.
        setFocusable(false);
        // The format must be set before initToday runs, because updateText formats with it.
        dateFormat = DateFormat.getMediumDateFormat(getContext());
        initToday();
    }
 
    // Samsung devices on Android 5.0 / 5.1 get a Holo-themed picker dialog
    private boolean isLegacySamsung()
    {
        if (Build.MANUFACTURER != null)
        {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung"))
            {
                final int version = Build.VERSION.SDK_INT;
                // Only API 21 and 22 from that manufacturer match.
                if (version == Build.VERSION_CODES.LOLLIPOP || version == Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        updateText();
    }
    
    public void initToday() {
    	Calendar c = Calendar.getInstance();
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
 
    protected void showDatePicker() {
        DatePickerDialog datePickerDialog;
        if(isLegacySamsung())
        {
            ContextThemeWrapper dialogContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);

            datePickerDialog = new DatePickerDialog(dialogContext, this, getYear(), getMonth(), getDay());
        } else {
            try {
                datePickerDialog = new DatePickerDialog(getContext(), this, getYear(), getMonth(), getDay());
            } catch (StackOverflowError e) {
                Log.e("DatePicker", "showDatePicker StackOverflowError", e);
                ErrorReporter.report(e);
                return;
            }
        }
        datePickerDialog.show();
    }
    
    public void updateText() {
        // Month is zero-based, so month 0 is January. Out-of-range parts roll over because the
        // calendar is lenient: month 0 with day 32 shows as the 1st of February.
        Calendar c = new GregorianCalendar(getYear(), getMonth(), getDay());
        setText(dateFormat.format(c.getTime()));
    }
    
    public java.text.DateFormat getDateFormat() {
        return(dateFormat);
    }
    
    public int getDay() {
        return(day);
    }
    
    public int getMonth() {
        return(month);
    }
    
    public DateSetListener getOnDateSetListener() {
        return(listener);
    }
    
    public int getYear() {
        return(year);
    }
    
    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
        setDate(year, month, day);
        
        // Focus is cleared after the new date is stored and shown, and before the listener hears
        // of it.
        clearFocus();
        
        if (listener!=null) {
            listener.onDateSet2(this, year, month, day);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog opens only on ACTION_DOWN, so each tap opens it once, and the event still
        // reaches the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	showDatePicker();
        }
        return super.onTouchEvent(event);
    }
    
    public void setDateFormat(java.text.DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        updateText();
    }
    
    public void setDay(int day) {
        this.day = day;
        updateText();
    }
    
    public void setMonth(int month) {
        this.month = month;
        updateText();
    }
    
    /**
     * Passing null removes the listener, and onDateSet skips the call in that case.
     */
    public void setOnDateSetListener(DateSetListener listener) {
        this.listener = listener;
    }
    
    public void setYear(int year) {
        this.year = year;
        updateText();
    }
    
    /**
     * Called with this view and the picked date after the date has been stored and shown.
     */
    public interface DateSetListener {
    	void onDateSet2(DatePicker view, int year, int month, int day);
    }
}
