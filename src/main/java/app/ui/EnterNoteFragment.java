/*
 * Shows an editor for one day's note, with today's date as its header and any text passed in
 * through the "note_value_key" argument already filled in. The keyboard's Done action asks a
 * SettingsDialogActivity host to saveAndFinish. save() trims the text and shows a progress dialog.
 * It then hands the note and today's day, month and year to the SavePeriodFragment kept under the
 * tag "SaveTaskFragment". onDayChanged shows an error toast for any outcome but a TRUE success.
 * saveToIntent copies whatever noteValue holds, so it carries the trimmed text only after save()
 * has run.
 */
package app.ui;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.period.ui.SavePeriodFragment;
import period.ToastHelper;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import java.util.Calendar;

/**
 * Basic settings page for user's note input.
 */
public class EnterNoteFragment extends Fragment implements SettingsPage, DayChangeListener {
    private EditText noteInput;
    /**
     * Starts empty so that TextUtils.isEmpty in onCreateView finds nothing to prefill when no
     * arguments were given.
     */
    private String noteValue = "";

    public static EnterNoteFragment newInstance(String noteValue) {
        Bundle args = new Bundle();
        // The same key is read back in onCreate and written into the result intent by
        // saveToIntent.
        args.putString("note_value_key", noteValue);

        EnterNoteFragment fragment = new EnterNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            // getString gives null when the key is absent, so noteValue can be null here; the
            // isEmpty check in onCreateView accepts null.
            noteValue = args.getString("note_value_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enter_note_layout, container, false);
        TextView title = rootView.findViewById(android.R.id.title);
        title.setText(R.string.daily_note);

        // The header always shows the current date in the default time zone, not a chosen day.
        Calendar calendar = Calendar.getInstance();
        String dateFormatted = DateUtils.formatDateTime(getActivity(),
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE|
                        DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_SHOW_YEAR);
        TextView description = rootView.findViewById( R.id.description );
        if( description != null ) {
            description.setText(dateFormatted);
        }

        noteInput = rootView.findViewById(R.id.day_temperature);
        if(noteInput != null ) {
            if (!TextUtils.isEmpty( noteValue ) ) {
                noteInput.setText( noteValue);
                // Puts the cursor after the prefilled text, so typing continues the existing note.
                noteInput.setSelection(noteInput.length());
            }
            // Makes the keyboard offer a Done key, which is the only action editorActionListener
            // handles.
            noteInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            noteInput.setOnEditorActionListener(editorActionListener);
        }
        return rootView;
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done is consumed even when the host is not a SettingsDialogActivity, and then
            // nothing is saved; other actions return false so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                final FragmentActivity activity = getActivity();
                if(activity instanceof SettingsDialogActivity) {
                    SettingsDialogActivity settingsDialogActivity = (SettingsDialogActivity)activity;
                    settingsDialogActivity.saveAndFinish();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public String getFragmentTag() {
        return null;
    }
    @Override
    public boolean save() {
        // Needs the view from onCreateView and an attached activity, since noteInput and
        // getActivity() are used without null checks; trim turns "  pads ok " into "pads ok".
        noteValue = noteInput.getText().toString();
        if(noteValue != null) {
            noteValue = noteValue.trim();
        }
        // Calendar.MONTH is zero-based, so a note written on 5 March is saved as day 5, month 2.
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // A failure to show the dialog is only logged, so the note is still saved.
        try{
            ProgressDialogFragment progress =
                    ProgressDialogFragment.newInstance(0,
                            R.string.please_wait, false);
            progress.show(fragmentManager, "save_progress_dialog");
        } catch(Exception ex) {
            Log.e("EnterNoteFragment", "saveData - progress", ex);
        }

        // Reusing the fragment found under the tag avoids adding a second one;
        // commitAllowingStateLoss lets the add go through even after the host saved its state.
        // saveNotes is called on the instance directly, not after the commit runs.
        SavePeriodFragment periodSave =
                (SavePeriodFragment)fragmentManager.findFragmentByTag("SaveTaskFragment");
        if (periodSave == null) {
            periodSave = new SavePeriodFragment();
            fragmentManager.beginTransaction()
                    .add(periodSave, "SaveTaskFragment")
                    .commitAllowingStateLoss();
        }
        periodSave.saveNotes(noteValue, curDay, curMonth, curYear);
        // The return value does not reflect whether the note was stored.
        return false;
    }

    /**
     * Puts the entered note into the result intent.
     */
    @Override
    public void saveToIntent(Intent data) {
        if(data != null) {
            data.putExtra("note_value_key", noteValue);
        }
    }

    @Override
    public int[] getRequestCodes() {
        // A single request code, 0, matching the code passed to the progress dialog above.
        return new int[] {0};
    }

    @Override
    public void onDayChanged(Boolean success, int requestCode, int resultCode) {
        // Boolean.TRUE.equals treats a null success as a failure; the application context lets the
        // toast show after this fragment is gone.
        if(!Boolean.TRUE.equals(success)) {
            ToastHelper.showShortToast(PeriodApp.getInstance(), R.string.note_save_error);
        }
    }
}
