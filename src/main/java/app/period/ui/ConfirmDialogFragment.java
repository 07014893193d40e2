/*
 * Shows an OK/Cancel alert dialog built from resource ids in its arguments and carries an integer
 * chosen by the caller through to the host activity. newInstance packs title, message, layout and
 * that value into the arguments. onCreateDialog reads them back, copies the value into
 * selectedData and builds the dialog. OK passes selectedData to the activity's onPageSelected and
 * Cancel calls its onDismiss, so the activity must implement HelpPageListener.
 */
package app.period.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.R;

public class ConfirmDialogFragment extends DialogFragment {
	/**
	 * Holds -1 until onCreateDialog copies the argument in; the OK listener reads this field when
	 * clicked, which happens after that copy.
	 */
	private int selectedData=-1;

	public static ConfirmDialogFragment newInstance(int title, int message, int layout, int selectedData) {
		ConfirmDialogFragment f = new ConfirmDialogFragment();


		Bundle bundle = new Bundle();

		bundle.putInt("title", title);
		bundle.putInt("message", message);
		bundle.putInt("layout", layout);
		bundle.putInt("data", selectedData);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		int layout = getArguments().getInt("layout");
		this.selectedData = getArguments().getInt("data");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		if (layout > 0) {
			builder.setView(inflater.inflate(layout, null));
		} else {
			// Title and message are used only without a custom layout, and a zero id skips that
			// part.
			if (title > 0) {
				builder.setTitle(title);
			}
			if (message > 0) {
				builder.setMessage(message);
			}
		}
		// Both buttons call the activity rather than a parent fragment, so this dialog can be
		// shown directly from an activity implementing HelpPageListener.
		builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((HelpPageListener)getActivity()).onPageSelected(selectedData);
					}
				}
		)
				.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((HelpPageListener)getActivity()).onDismiss();
			}
		});

		return builder.create();
	}
}
