/*
 * Shows an indeterminate spinner dialog. newInstance packs the title and message resource ids and
 * the cancel setting into the fragment arguments, and onCreateDialog reads them back to build the
 * dialog. Because arguments are kept when the fragment is re-created, the same dialog is rebuilt
 * after a configuration change.
 */
package app.feed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(int title, int message, boolean cancelable) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message );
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
        // A title id of 0 or less skips the title, but message must be a valid string resource id,
        // since getString is always called on it.
        if(title > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(this.getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);

        // DialogFragment applies its own cancelable flag to the dialog it shows, so this must
        // match the dialog's setting, or the fragment default of true would override a false.
        setCancelable(cancelable);

        return dialog;
    }

}
