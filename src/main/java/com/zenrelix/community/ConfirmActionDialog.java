/*
 * Shows a confirmation dialog for one of two actions against a named user, chosen by a boolean
 * argument, and passes a confirmed choice to the hosting activity. newInstance stores the mode and
 * the user name as fragment arguments. onCreateDialog reads them back and builds an AlertDialog.
 * Its positive button calls the activity's UserActionListener, and cancel only dismisses. The host
 * activity must implement UserActionListener, because the handlers cast it without a check.
 */
package com.zenrelix.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import resources.StringIds;

public class ConfirmActionDialog extends DialogFragment {

    private boolean reportMode;
    private String reportUser;

    /**
     * Every button handler ends with dismissAllowingStateLoss, so a click that arrives after the
     * activity has saved its state closes the dialog without throwing.
     */
    private void onCancelClick(DialogInterface dialog, int whichButton) {
        dismissAllowingStateLoss();
    }

    private void onConfirmAction(Activity ac, DialogInterface dialog, int whichButton) {
        // The activity is captured when the dialog is built. The null check only covers a fragment
        // with no activity; a host that does not implement UserActionListener throws
        // ClassCastException here.
        if (ac != null) {
            ((UserActionListener) ac).onBlockUser();
        }
        dismissAllowingStateLoss();
    }

    private void onConfirmOther(Activity ac, DialogInterface dialog, int whichButton) {
        if (ac != null) {
            ((UserActionListener) ac).onReportUser();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Fragment arguments are restored when the system re-creates the dialog, so the mode and user
     * name come back without extra state handling.
     */
    public static ConfirmActionDialog newInstance(boolean report, String user) {
        ConfirmActionDialog frag = new ConfirmActionDialog();
        Bundle args = new Bundle();
        args.putBoolean("report_dialog", report);
        args.putString("report_user", user);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        reportMode = args.getBoolean("report_dialog");
        reportUser = args.getString("report_user");
        final Activity ac = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle("Test title");
        if (reportMode) {
            // The user name fills the format placeholder in the title resource; a resource with no
            // placeholder simply ignores it.
            builder.setTitle(String.format(getResources().getString(StringIds.reportModeTitle), reportUser));
            builder.setMessage(StringIds.reportModeMessage);
        } else {
            builder.setTitle(String.format(getResources().getString(StringIds.abuseTitle), reportUser));
            builder.setMessage(StringIds.abuseMessage);

        }
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, whichButton) -> onCancelClick(dialog, whichButton));
        // In report mode the positive button leads to onBlockUser, and otherwise to onReportUser,
        // each through the activity captured above.
        if (reportMode) {
            builder.setPositiveButton(StringIds.reportModeButton,
                    (dialog, whichButton) -> onConfirmAction(ac, dialog, whichButton));

        } else {
            builder.setPositiveButton(StringIds.abuseButton,
                    (dialog, whichButton) -> onConfirmOther(ac, dialog, whichButton));
        }
        return builder.create();
    }
}
