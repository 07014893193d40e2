/*
 * Tracks a value of type T and passes each change to registered listeners. Adding the first
 * listener reads the initial state and calls startTracking, and removing the last one calls
 * stopTracking. Subclasses report new values through setState, which stores the value and hands a
 * copy of the listener set to the task runner's executor. Listener-set changes and state writes
 * all run under mLock.
 */
package app.tracker;

import android.content.Context;

import executors.TaskRunner;
import listeners.StateListener;
import logging.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ConstraintTracker<T> {
    private static final String TAG = LogHelper.createTag("ConstraintTracker");
    protected final Context mAppContext;
    private final Object mLock = new Object();
    private final Set<StateListener<T>> mListeners = new LinkedHashSet<>();
    /**
     * Package-private; written under mLock but read by the executor task in setState without
     * taking the lock.
     */
    T mState;
    protected final TaskRunner mTaskExecutor;

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();

    ConstraintTracker(Context context, TaskRunner taskExecutor) {
        // Keeps the application context rather than the passed one, so the tracker does not hold
        // on to a shorter-lived context.
        this.mAppContext = context.getApplicationContext();
        this.mTaskExecutor = taskExecutor;
    }

    public void addListener(StateListener<T> listener) {
        synchronized (this.mLock) {
            // A listener already in the set is ignored and gets no callback.
            if (this.mListeners.add(listener)) {
                if (this.mListeners.size() == 1) {
                    // The initial state is read before startTracking, so a subclass may call
                    // setState during startTracking and have it compared against this value.
                    this.mState = getInitialState();
                    LogHelper.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), this.mState));
                    startTracking();
                }
                // Every newly added listener gets the current state at once, on the calling thread
                // and while the lock is held.
                listener.onStateChanged(this.mState);
            }
        }
    }

    public void removeListener(StateListener<T> listener) {
        synchronized (this.mLock) {
            // Tracking stops only when the removed listener was really present and was the last
            // one.
            if (this.mListeners.remove(listener) && this.mListeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    public void setState(T newState) {
        synchronized (this.mLock) {
            // The reference check skips identical objects; equals then filters equal values. For a
            // null newState with a non-null mState, equals(null) is false, so the state becomes
            // null and listeners are notified.
            if (this.mState != newState) {
                if (this.mState == null || !this.mState.equals(newState)) {
                    this.mState = newState;
                    // The snapshot keeps the executor loop from seeing adds or removes made after
                    // this call.
                    final List<StateListener<T>> listeners = new ArrayList<>(this.mListeners);
                    this.mTaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (StateListener<T> listener : listeners) {
                                // Reads mState when the task runs, not the value set here, so if
                                // the state changes again before the task runs, listeners receive
                                // the later value.
                                listener.onStateChanged(ConstraintTracker.this.mState);
                            }
                        }
                    });
                }
            }
        }
    }
}
