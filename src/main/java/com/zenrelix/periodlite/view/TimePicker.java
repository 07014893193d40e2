/*
 * Presents an hour and minute as formatted text in a field that cannot be typed into; touching it
 * opens a TimePickerDialog. setTime and the single setters store the values and rewrite the text
 * through timeFormat. The dialog's onTimeSet stores the chosen time and, alone among the setters,
 * notifies the registered OnTimeChangedListener. The constructor starts the field at the current
 * time.
 */
package com.zenrelix.periodlite.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Non-editable text field showing a time; touching it opens a
 * time picker dialog.
 */
public class TimePicker extends AppCompatEditText implements TimePickerDialog.OnTimeSetListener {

    /**
     * Format used for the displayed time text.
     */
    protected java.text.DateFormat timeFormat;

    /**
     * Hour in 24-hour form as given by Calendar.HOUR_OF_DAY and the dialog.
     */
    protected int hour;
    protected int minute;

    protected OnTimeChangedListener onTimeSetListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The system time format is used unless setTimeFormat replaces it.
        timeFormat = DateFormat.getTimeFormat(getContext());
        setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // Not focusable, so a touch opens the dialog instead of placing a cursor or showing the
        // keyboard.
        setFocusable(false);
        setTimeToNow();
    }

    /**
     * Samsung devices on Android 5.0/5.1 get a Holo themed dialog.
     */
    private boolean isSamsungLollipop() {

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null
                && manufacturer.equalsIgnoreCase("samsung")
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            return true;
        }

        return false;
    }

    public void setTimeToNow() {
        Calendar cal = Calendar.getInstance();
        setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        updateText();
    }

    /**
     * The dialog opens at the stored time and uses 12- or 24-hour input to match the system
     * setting; this view receives the result.
     */
    protected void showTimePicker() {
        TimePickerDialog dialog;
        if (isSamsungLollipop()) {
            Context themedContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
            dialog = new TimePickerDialog(themedContext, this, getHour(), getMinute(), DateFormat.is24HourFormat(getContext()));
        } else {
            dialog = new TimePickerDialog(getContext(), this, getHour(), getMinute(), DateFormat.is24HourFormat(getContext()));
        }
        dialog.show();
    }

    public void updateText() {
        // Only hour and minute are set; the zero date parts do not appear in a time-only format.
        GregorianCalendar cal = new GregorianCalendar(0, 0, 0, getHour(), getMinute());
        setText(timeFormat.format(cal.getTime()));
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public OnTimeChangedListener getOnTimeSetListener() {
        return onTimeSetListener;
    }

    public java.text.DateFormat getTimeFormat() {
        return timeFormat;
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
        // Only a dialog choice notifies the listener; setTime, setHour and setMinute change the
        // text silently.
        setTime(hour, minute);
        clearFocus();
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeChanged(this, hour, minute);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The dialog opens on each ACTION_DOWN, and the event still goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showTimePicker();
        }
        return super.onTouchEvent(event);
    }

    public void setHour(int hour) {
        this.hour = hour;
        updateText();
    }

    public void setMinute(int minute) {
        this.minute = minute;
        updateText();
    }

    public void setOnTimeSetListener(OnTimeChangedListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    public void setTimeFormat(java.text.DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        updateText();
    }

    public static interface OnTimeChangedListener {
        public void onTimeChanged(TimePicker view, int hour, int minute);
    }
}
