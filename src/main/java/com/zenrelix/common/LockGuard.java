package com.zenrelix.common;

import android.content.Context;

/**
 * The app lock a screen reports to: it marks when the app was last active and shows the lock
 * screen when it must.
 */
public interface LockGuard {
    boolean showLockIfNeeded(Context context);

    void markActive();
}
