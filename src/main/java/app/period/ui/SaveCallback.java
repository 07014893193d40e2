/*
 * Receives a finished save's Boolean outcome, its task id and a message id.
 */
package app.period.ui;

public interface SaveCallback {
    void onTaskResult(Boolean result, int taskid, int messageid);
}
