/*
 * Asks the user to confirm one of four kinds of report against a post and its author, then passes
 * the choice to the parent CommunityFeedFragment. newInstance stores the type, user name, user id
 * and post id as arguments. onCreateDialog restores them and picks the title, message and confirm
 * button by type. Confirming calls onReportAction on the parent fragment, then dismisses.
 */
package com.zenrelix.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import resources.StringIds;

public class ReportDialog extends DialogFragment {
    private int reportType;
    private String reportUser;

    private int postId;
    private int userId;
    /**
     * Type codes passed to newInstance and handed back unchanged to onReportAction.
     */
    public static int TYPE_SPAM = 100;
    public static int TYPE_ABUSE = 200;
    public static int TYPE_NUDITY = 300;
    public static int TYPE_OTHER = 400;

    private void onCancelClick(DialogInterface dialog, int whichButton) {
        dismissAllowingStateLoss();
    }

    /**
     * The parent fragment is cast without a check. If it is missing or of another type, the
     * exception is logged and the dialog still closes without reporting.
     */
    private void onSubmitClick(DialogInterface dialog, int whichButton) {
        CommunityFeedFragment syf;
        try {
            syf = (CommunityFeedFragment) getParentFragment();
            syf.onReportAction(reportType, postId, userId);
        } catch (Exception e) {
            Log.e("ReportDialog", "", e);
        }
        dismissAllowingStateLoss();
    }

    public static ReportDialog newInstance(int type, String user, int userId, int postId) {
        ReportDialog frag = new ReportDialog();
        Bundle args = new Bundle();
        args.putInt("report_dialog", type);
        args.putString("report_user", user);
        args.putInt("user_id", userId);
        args.putInt("post_id", postId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        reportType = args.getInt("report_dialog");
        reportUser = args.getString("report_user");
        userId = args.getInt("user_id");
        postId = args.getInt("post_id");

        FragmentActivity ac = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        // An unknown type keeps this empty title, no message and the platform OK label, so the
        // dialog still shows with working buttons.
        String title = "";
        int positiveButton = android.R.string.ok;
        if (reportType == TYPE_SPAM) {
            title = getResources().getString(StringIds.spamTitle);
            builder.setMessage(StringIds.spamMessage);
            positiveButton = StringIds.spamButton;
        } else if (reportType == TYPE_ABUSE) {
            // The abuse and nudity titles format the user name into the string; the spam and other
            // titles do not use it.
            title = String.format(getResources().getString(StringIds.abuseTitle), reportUser);
            builder.setMessage(StringIds.abuseMessage);
            positiveButton = StringIds.abuseButton;
        } else if (reportType == TYPE_NUDITY) {
            title = String.format(getResources().getString(StringIds.nudityTitle), reportUser);
            builder.setMessage(StringIds.nudityMessage);
            positiveButton = StringIds.nudityButton;
        } else if (reportType == TYPE_OTHER) {
            title = getResources().getString(StringIds.otherTitle);
            builder.setMessage(StringIds.otherMessage);
            positiveButton = StringIds.otherTitle;
        }

        builder.setTitle(title);
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, whichButton) -> onCancelClick(dialog, whichButton));
        builder.setPositiveButton(positiveButton,
                (dialog, whichButton) -> onSubmitClick(dialog, whichButton));
        return builder.create();
    }
}
