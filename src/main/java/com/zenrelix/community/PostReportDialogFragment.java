/*
 * Shows a confirmation dialog for reporting a post. newInstance stores the report type, reported
 * user name, user id and post id in the arguments. onCreateDialog reads them back and picks the
 * title, message and confirm-button text by type. Confirming passes the type, post id and user id
 * to the parent fragment's onReportSelected, and both buttons then dismiss the dialog.
 */
package com.zenrelix.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.news.StringIds;

public class PostReportDialogFragment extends DialogFragment {

    /**
     * These four are filled from the arguments in onCreateDialog, which must have run before
     * onReport reads them.
     */
    private int reportType;
    private String reportUser;
    private int userId;
    private int postId;

    /**
     * Type codes passed as reportDialog to newInstance and matched in onCreateDialog.
     */
    public static int TYPE_INAPPROPRIATE = 100;
    public static int TYPE_SPAM = 200;
    public static int TYPE_HARASSMENT = 300;
    public static int TYPE_OTHER = 400;

    private void onCancel(DialogInterface dialog, int which) {
        // dismissAllowingStateLoss does not throw if the host's state has already been saved.
        dismissAllowingStateLoss();
    }

    private void onReport(DialogInterface dialog, int which) {
        try {
            // The cast needs the dialog to be shown as a child of a CommunityFragment. A wrong
            // parent type or a missing parent throws, the error is logged, and the dialog still
            // closes.
            CommunityFragment fragment = (CommunityFragment) getParentFragment();
            fragment.onReportSelected(reportType, postId, userId);
        }
        catch (Exception e) {
            Log.e("ReportDialog","", e);
        }
        dismissAllowingStateLoss();
    }

    /**
     * The values go into the arguments bundle so they are restored when the framework recreates
     * the fragment.
     */
    public static PostReportDialogFragment newInstance(int reportDialog, String reportUser,
                                                    int userId, int postId) {
        PostReportDialogFragment fragmentDialog = new PostReportDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("report_dialog", reportDialog);
        bundle.putString("report_user", reportUser);
        bundle.putInt("user_id", userId);
        bundle.putInt("post_id", postId);
        fragmentDialog.setArguments(bundle);
        return fragmentDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PostReportDialogFragment fragment = this;
        Bundle bundle = getArguments();
        reportType = bundle.getInt("report_dialog");
        reportUser = bundle.getString("report_user");
        userId = bundle.getInt("user_id");
        postId = bundle.getInt("post_id");
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int messageId = 0;
        // Defaults for an unknown type: an empty title, an OK button and no message.
        int btnTextId = android.R.string.ok;
        String title = "";
        if(reportType == TYPE_INAPPROPRIATE) {
            title = getResources().getString(StringIds.report_inappropriate_title);
            btnTextId = StringIds.report_inappropriate_button;
            messageId = StringIds.report_inappropriate_message;
        }
        else if(reportType == TYPE_SPAM) {
            // Only the spam and harassment titles insert reportUser, through String.format.
            title = String.format(getResources().getString(StringIds.report_spam_title), reportUser);
            btnTextId = StringIds.report_spam_button;
            messageId = StringIds.report_spam_message;
        }
        else if(reportType == TYPE_HARASSMENT) {
            title = String.format(getResources().getString(StringIds.report_harassment_title), reportUser);
            btnTextId = StringIds.report_harassment_button;
            messageId = StringIds.report_harassment_message;
        }
        else if(reportType == TYPE_OTHER) {
            title = getResources().getString(StringIds.report_other);
            // The same string resource serves as both the title and the button text for this type.
            btnTextId = StringIds.report_other;
            messageId = StringIds.report_other_message;
        }
        builder.setTitle(title);

        // unknown report types show no message
        if(messageId != 0) {
            builder.setMessage(messageId);
        }

        builder.setNegativeButton(
                android.R.string.cancel, (dialog, which) -> fragment.onCancel(dialog,which));
        builder.setPositiveButton(
                btnTextId, (dialog, which) -> fragment.onReport(dialog,which));

        return builder.create();
    }
}
