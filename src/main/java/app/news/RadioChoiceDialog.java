/*
 * Shows a dialog with a radio group and OK and Cancel buttons. On OK it passes the choice to the
 * DetailActivity and button given to newInstance by calling onCommentAction with 0 or 1. Both
 * buttons close it with dismissAllowingStateLoss.
 */
package app.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.news.DetailActivity;

public class RadioChoiceDialog extends DialogFragment {

    DetailActivity activity;
    ImageButton shareButton;
    RadioGroup optionGroup;
    public RadioChoiceDialog() {
        super();
    }

    /**
     * The activity and button are kept in plain fields rather than in fragment arguments, so any
     * instance the system recreates has them as null.
     */
    public static RadioChoiceDialog newInstance(DetailActivity activity, ImageButton shareButton) {
        RadioChoiceDialog fragment = new RadioChoiceDialog();
        fragment.activity = activity;
        fragment.shareButton = shareButton;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is passed because the AlertDialog supplies the view's parent.
        View view = inflater.inflate(LayoutIds.radioChoiceDialog, null);

        optionGroup = view.findViewById(ResourceIds.optionGroup);

        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel,
                (DialogInterface.OnClickListener) (dialog, id) -> {
                    RadioChoiceDialog.this.dismissSilently(dialog, id);
                });

        return builder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A copy rebuilt after rotation has no comment button, so OK only closes it.
                        if (activity == null || shareButton == null) {
                            dismissAllowingStateLoss();
                            return;
                        }
                        // Any other id, including -1 when nothing is checked, sends 1.
                        if(optionGroup.getCheckedRadioButtonId() == ResourceIds.firstOptionButton)
                        {
                            activity.onCommentAction(shareButton, 0);

                        }
                        else
                        {
                            activity.onCommentAction(shareButton, 1);
                        }
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    /**
     * The dialog and id arguments are unused here. Allowing state loss avoids an exception when
     * the host's state has already been saved.
     */
    private void dismissSilently(DialogInterface dialog, int id) {
        dismissAllowingStateLoss();
    }

}
