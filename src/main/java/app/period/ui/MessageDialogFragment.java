/*
 * Shows a one-button informational alert dialog whose title, message or custom layout come from
 * resource ids that newInstance stores in its arguments. A positive layout id replaces the title
 * and message; otherwise each is shown only if its id is positive. The OK button just dismisses
 * the dialog and reports nothing back to any host.
 */
package app.period.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.R;

public class MessageDialogFragment extends DialogFragment {

	public static MessageDialogFragment newInstance(int title, int message, int layout) {
		MessageDialogFragment f = new MessageDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("title", title);
		bundle.putInt("message", message);
		bundle.putInt("layout", layout);

		f.setArguments(bundle);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title= getArguments().getInt("title");
		int message= getArguments().getInt("message");
		int layout= getArguments().getInt("layout");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		if (layout > 0) {
			builder.setView(inflater.inflate(layout, null));
		} else {
			if (title > 0) {
				builder.setTitle(title);
			}
			if (message > 0) {
				builder.setMessage(message);
			}
		}
		builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Allowing state loss avoids an exception when the click arrives after the
						// host's state has already been saved.
						dismissAllowingStateLoss();
					}
				}
		);

		return builder.create();
	}
}
