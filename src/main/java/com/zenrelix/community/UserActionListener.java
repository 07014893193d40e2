/*
 * Implemented by the host activity, so ConfirmActionDialog can hand the confirmed action back to
 * it.
 */
package com.zenrelix.community;

public interface UserActionListener {
    void onReportUser();

    void onBlockUser();
}
