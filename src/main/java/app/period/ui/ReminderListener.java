/*
 * Receives reminder settings: whether it is on, the time as hour and minute, and a tone with its
 * title.
 */
package app.period.ui;

public interface ReminderListener {
    void onReminderSet(Boolean activated, int hour, int minute,
                              String tone, String toneTitle);
}
