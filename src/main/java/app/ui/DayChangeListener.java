package app.ui;

import app.period.ui.SaveCallback;

/**
 * The SaveCallback of the save fragment under another name: a save reported to a SaveCallback
 * reaches a DayChangeListener host too.
 */
public interface DayChangeListener extends SaveCallback {
    /**
     * changed is a boxed Boolean, so callers may pass null.
     */
    void onDayChanged(Boolean changed, int year, int month);

    @Override
    default void onTaskResult(Boolean result, int taskid, int messageid) {
        onDayChanged(result, taskid, messageid);
    }
}
