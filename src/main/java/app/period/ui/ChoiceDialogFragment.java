/*
 * Builds an OK/Cancel alert dialog from resource ids passed through the fragment arguments and
 * reports the user's choice to its parent fragment. newInstance must be used to create it, because
 * onCreateDialog reads title, message and layout back from the arguments bundle. A custom layout
 * takes precedence over title and message. The parent fragment must implement HelpPageListener: OK
 * calls onPageSelected(0) on it and Cancel calls onDismiss.
 */
package app.period.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.R;

public class ChoiceDialogFragment extends DialogFragment {


	/**
	 * Stores the three resource ids under fixed keys. Pass 0 for any part to leave out, since
	 * onCreateDialog treats only positive ids as set.
	 */
	public static ChoiceDialogFragment newInstance(int title, int message, int layout) {
		ChoiceDialogFragment f = new ChoiceDialogFragment();


		Bundle bundle = new Bundle();

		bundle.putInt("title", title);
		bundle.putInt("message", message);
		bundle.putInt("layout", layout);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		int layout = getArguments().getInt("layout");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		if (layout > 0) {
			builder.setView(inflater.inflate(layout, null));
		} else {
			// Title and message are applied only when no layout was given, so a dialog with a
			// layout shows neither.
			if (title > 0) {
				builder.setTitle(title);
			}
			if (message > 0) {
				builder.setMessage(message);
			}
		}
		// OK always reports page 0, whatever the custom layout contains.
		builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((HelpPageListener)getParentFragment()).onPageSelected(0);
					}
				}
		)
				.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((HelpPageListener)getParentFragment()).onDismiss();
					}
				});

		return builder.create();
	}

}
