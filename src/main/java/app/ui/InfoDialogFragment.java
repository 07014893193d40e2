/*
 * Builds a one-button alert dialog from resource ids held in its arguments, showing either a
 * custom layout or a title and message. newInstance stores the three ids in a Bundle and
 * onCreateDialog reads them back, so a dialog recreated by the fragment manager shows the same
 * content.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.R;

public class InfoDialogFragment extends DialogFragment {

    public InfoDialogFragment() {
    }

    public static InfoDialogFragment newInstance(int title, int message, int layoutID) {

        InfoDialogFragment f = new InfoDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("layout", layoutID);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int messageID = getArguments().getInt("message");
        int layoutID = getArguments().getInt("layout");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // An id of zero or less counts as absent. A positive layout id wins, and the title and
        // message are then ignored; newInstance(title, message, 0) shows the title and message.
        if (layoutID > 0) {
            builder.setView(inflater.inflate(layoutID, null));
        } else {
            if (title > 0) {
                builder.setTitle(title);
            }
            if (messageID > 0) {
                builder.setMessage(messageID);
            }
        }
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing with state loss allowed keeps a tap after the state is saved from
                // throwing.
                InfoDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();

    }
}
