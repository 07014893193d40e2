package handler;

import android.os.Message;

/**
 * Receives the messages of a WeakHandler.
 */
public interface MessageCallback {
    void handleMessage(Message msg);
}
