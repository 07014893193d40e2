package app.ui;

public interface DayChangeListener {
    /**
     * changed is a boxed Boolean, so callers may pass null.
     */
    void onDayChanged(Boolean changed, int year, int month);
}
