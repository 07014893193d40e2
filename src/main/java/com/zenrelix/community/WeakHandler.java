/*
 * Forwards each message's what, arg1 and arg2 to an OnSelectListener held only weakly, so pending
 * messages do not keep it alive; once it is collected, messages are dropped.
 */
package com.zenrelix.community;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private final WeakReference activityRef;

    public WeakHandler(OnSelectListener loginActivity) {
        activityRef = new WeakReference(loginActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        OnSelectListener listener = (OnSelectListener) activityRef.get();
        if (listener != null) {
            listener.onSelected(msg.what, msg.arg1, msg.arg2);
        }

    }
}
