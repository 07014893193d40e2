/*
 * Shows a confirmation dialog that either reports or blocks a named user, with the mode set
 * through newInstance arguments. Confirming calls back into the host activity, which must
 * implement PostActionCallback: onRefresh after a report, onClose after a block. Every button
 * dismisses the dialog with state loss allowed.
 */
package com.zenrelix.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.news.StringIds;

public class ReportDialogFragment extends DialogFragment {

    private boolean reportMode;
    private String reportedUser;

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismissAllowingStateLoss();
    }

    private void notifyReportConfirmed(Activity activity, DialogInterface dialog, int which) {
        if (activity != null) {
            ((PostActionCallback)activity).onRefresh();
        }
        this.dismissAllowingStateLoss();
    }

    private void notifyBlockConfirmed(Activity activity, DialogInterface dialog, int which) {
        if (activity != null) {
            ((PostActionCallback)activity).onClose();
        }
        this.dismissAllowingStateLoss();
    }

    /**
     * The mode and user go into the argument Bundle so they survive fragment recreation and are
     * read back in onCreateDialog.
     */
    public static ReportDialogFragment newInstance(boolean reportDialog, String user) {
        ReportDialogFragment f = new ReportDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("report_dialog", reportDialog);
        args.putString("report_user", user);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        reportMode = args.getBoolean("report_dialog");
        reportedUser = args.getString("report_user");
        // The activity is captured once here for the button callbacks, and a null activity skips
        // the callback but still dismisses.
        final Activity activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Both branches below replace this title.
        builder.setTitle("Test title");

        if (reportMode) {
            // The title resource is a format string with the user name substituted in.
            builder.setTitle(String.format(getResources().getString(StringIds.reportTitle), reportedUser));
            builder.setMessage(StringIds.reportMessage);
        } else {
            builder.setTitle(String.format(getResources().getString(StringIds.blockTitle), reportedUser));
            builder.setMessage(StringIds.blockMessage);
        }

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            onCancelClicked(dialog, which);
        });

        if (reportMode) {
            builder.setPositiveButton(StringIds.reportButtonText, (dialog, which) -> {
                notifyReportConfirmed(activity, dialog, which);
            });
        } else {
            builder.setPositiveButton(StringIds.blockButtonText, (dialog, which) -> {
                notifyBlockConfirmed(activity, dialog, which);
            });
        }

        return builder.create();
    }
}
