/*
 * Shows an indeterminate progress dialog whose title, message and cancelability come from the
 * arguments set in newInstance, so they survive recreation of the fragment.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int titleId, int messageId, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putBoolean("cancelable", cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    public ProgressDialogFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("title");
        int messageId = getArguments().getInt("message");
        boolean cancelable = getArguments().getBoolean("cancelable");
        ProgressDialog p = new ProgressDialog(getActivity());
        // A title id of 0 or less leaves the dialog without a title, while the message id is
        // always resolved.
        if (titleId > 0) {
            p.setTitle(titleId);
        }
        p.setMessage(getString(messageId));
        p.setIndeterminate(true);
        p.setCancelable(cancelable);
        // Set on both the dialog and the fragment, since DialogFragment applies its own flag to
        // the dialog it shows.
        setCancelable(cancelable);
        return p;
    }


}
