/*
 * Shows an indeterminate ProgressDialog. Its title, message and cancelability are stored in the
 * fragment arguments by newInstance, so a recreated fragment rebuilds the same dialog.
 */
package app.period.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int titleId, int messageId,
                                                     boolean cancelable) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putBoolean("cancelable", cancelable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        boolean cancelable = getArguments().getBoolean("cancelable");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A title id of 0 or less skips the title. The message is always resolved, so messageId
        // must be a valid string resource.
        if (title > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);

        // The flag is also set on the fragment, because DialogFragment applies its own cancelable
        // setting to the dialog and would otherwise override the dialog's flag.
        setCancelable(cancelable);

        return dialog;
    }
}
