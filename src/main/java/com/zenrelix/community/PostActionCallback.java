package com.zenrelix.community;

/**
 * Two host callbacks with no arguments, one to refresh and one to close.
 */
public interface PostActionCallback {
    void onRefresh();
    void onClose();
}
