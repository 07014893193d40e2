/*
 * Asks the user to confirm the current dose in a yes/no dialog. Confirming stamps now as the last
 * confirmation, saves it, reschedules the alarm and sends the host to page 1012. Declining calls
 * the host's onDismiss. The host activity must implement HelpPageListener, because onAttach casts
 * it.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;

import java.util.Calendar;

import app.period.ui.HelpPageListener;

public class PillConfirmDialog extends DialogFragment {

    private HelpPageListener listener;
    private PillWizardData wizardData;

    public PillConfirmDialog() {
    }

    /**
     * Resource ids are kept in arguments so the framework can recreate the fragment; 0 leaves
     * title or layout unset.
     */
    public static PillConfirmDialog newInstance(int title, int message, int layout) {

        PillConfirmDialog fragment = new PillConfirmDialog();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("layout", layout);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (HelpPageListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        int layout = getArguments().getInt("layout");
        wizardData = new PillWizardData();
        String pillMessage = wizardData.getFormattedMessage();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A custom layout replaces both the title and the message.
        if(layout > 0) {
            builder.setView(inflater.inflate(layout, null));
        } else {
            if(title > 0) {
                builder.setTitle(title);
            }
            if(pillMessage != null) {
                builder.setMessage(pillMessage);
            }
        }
        AlertDialog dialog = builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(listener != null) {
                            // The confirmation is recorded before scheduleAlarm, so the next-time
                            // calculation sees today as confirmed and starts from tomorrow.
                            wizardData.setLastConfirmedCalendar(Calendar.getInstance());
                            wizardData.saveToPreferences(true);
                            PillAlarms.scheduleAlarm(wizardData);
                            listener.onPageSelected(1012);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .create();

        dialog.setCancelable(true);
        this.setCancelable(true);

        return dialog;
    }

    @Override
    public void onDetach() {
        // With the listener cleared, button clicks after detachment do nothing.
        listener = null;
        super.onDetach();
    }
}
