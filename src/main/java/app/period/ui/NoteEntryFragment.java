/*
 * Collects a free-text note for today inside a settings dialog and hands it to a retained save
 * task. A new instance carries the starting note in its arguments. onCreate reads that note back
 * into noteValue, and onCreateView puts it in the input with today's date as the description. When
 * the host calls isReady, the trimmed text goes into noteValue, a progress dialog is shown, and
 * the shared SavePeriodFragment saves the note for today's date; the outcome returns through
 * onTaskResult. The keyboard's Done key runs the host's OK handling when the host is a
 * SettingsDialogActivity.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import period.ToastHelper;

import java.util.Calendar;

public class NoteEntryFragment extends Fragment implements ResultHandler, SaveCallback {

    /**
     * Holds the argument value at first and the trimmed input once isReady has run; handleResult
     * copies whichever is current into the result intent.
     */
    private String noteValue = "";
    private EditText noteInput;

    /**
     * The note travels in the arguments bundle under note_value_key, so it survives when the
     * system recreates the fragment through the empty constructor.
     */
    public static NoteEntryFragment newInstance(String value) {
        NoteEntryFragment retVal = new NoteEntryFragment();

        Bundle args = new Bundle();
        args.putString("note_value_key", value);
        retVal.setArguments(args);
        return retVal;
    }




    @Override
    public void handleResult(Intent data) {
        // A null intent gets nothing; otherwise the note goes out under the same key the arguments
        // use.
        if(data != null) {
            data.putExtra("note_value_key", noteValue);
        }
    }

    /**
     * Needs onCreateView to have found the input, because noteInput is read without a check.
     * Returns false so the host does not finish at once; the save runs asynchronously and reports
     * through onTaskResult.
     */
    @Override
    public boolean isReady() {
        String fieldValue = noteInput.getText().toString();
        noteValue = fieldValue;
        if(noteValue != null) {
            noteValue = noteValue.trim();
        }

        // Calendar.MONTH is zero-based, so March gives month 2; the three values go to saveNotes
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A failure to show the progress dialog is only logged, so the save below still starts.
        try {
            ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            dialogFragment.show(fm, "save_progress_dialog");
        } catch (Exception ex) {
            Log.e("EnterNoteFragment", "saveData - progress", ex);
        }
        // Reuses the save task found under the fixed tag, so repeated saves share one worker;
        // commitAllowingStateLoss lets the add go through even after the activity state was saved.
        SavePeriodFragment taskFragment = (SavePeriodFragment) fm.findFragmentByTag("SaveTaskFragment");
        if (taskFragment == null) {
            taskFragment = new SavePeriodFragment();
            fm.beginTransaction().add(taskFragment, "SaveTaskFragment").commitAllowingStateLoss();
        }
        taskFragment.saveNotes(noteValue, day, month, year);

        return false;
    }

    @Override
    public void onTaskResult(Boolean success, int requestType, int resultCode) {
        // Boolean.TRUE.equals treats both false and null as failure, and the error toast is shown
        // through the application instance rather than this fragment.
        if(!Boolean.TRUE.equals(success)) {
            PeriodApp app = PeriodApp.getInstance();
            ToastHelper.showShortToast(app, R.string.note_save_error);

        }

    }


    @Override
    public int[] getIds() {
        int[] ids = {0};
        return ids;
    }

    @Override
    public String getKey() {
        // This page supplies no key, unlike TemperatureEntryFragment, which returns a fixed
        // string.
        return null;
    }

    /**
     * Returning true for IME_ACTION_DONE consumes the action so the keyboard runs no default
     * handling; every other action falls through with false.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId ==  EditorInfo.IME_ACTION_DONE) {

                Activity activity = getActivity();
                // Hosts of any other type get no OK click, but the Done action is still consumed.
                if(activity instanceof SettingsDialogActivity) {
                    SettingsDialogActivity dialog = (SettingsDialogActivity) activity;
                    dialog.handleOkClick();
                }

                return true;
            }
            return false;
        }
    };

    public NoteEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the empty default stays; getString yields null for an absent key,
        // which onCreateView copes with through TextUtils.isEmpty.
        if (getArguments() != null) {
            noteValue = getArguments().getString("note_value_key");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.enter_note_layout, container, false);

        TextView titleView = rootView.findViewById(android.R.id.title);
        titleView.setText(R.string.daily_note);

        // The description shows today's date with weekday and year in the device's format, the
        // same day isReady later saves for.
        Calendar calendar = Calendar.getInstance();
        String formattedDate = DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);

        TextView descriptionView = rootView.findViewById(R.id.description);
        if(descriptionView != null) {
            descriptionView.setText(formattedDate);
        }

        noteInput = rootView.findViewById(R.id.day_temperature);
        if(noteInput != null) {
            if(!TextUtils.isEmpty(noteValue)) {
                noteInput.setText(noteValue);
                // Puts the cursor after the restored text so typing continues at its end.
                noteInput.setSelection(noteInput.length());
            }
            // Makes the keyboard offer a Done key, which editorActionListener turns into an OK
            // click.
            noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            noteInput.setOnEditorActionListener(editorActionListener);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
