/*
 * Collects a four-character PIN and its confirmation for password protection and stores it only
 * when both entries agree. The hosting settings screen calls save(), and save() hands the PIN to
 * PinLockManager.savePin with the flag true. Pressing Done on the confirmation field asks the host
 * activity to save and close, but only when that activity is a SettingsDialogActivity.
 * saveToIntent, getFragmentTag and getRequestCodes tell the host how to identify this page.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.period.PinLockManager;
import period.ToastHelper;

import app.feed.KeyboardUtils;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

public class PinPasswordFragment extends Fragment implements SettingsPage {

    EditText pinField;
    EditText confirmField;

    /**
     * Consumes only the Done action from the keyboard; for any other action it returns false, so
     * the default handling runs.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                Activity activity = getActivity();
                if(activity instanceof SettingsDialogActivity)
                {
                    SettingsDialogActivity settingsDialogActivity = (SettingsDialogActivity) activity;
                    settingsDialogActivity.saveAndFinish();
                }

                handled = true;
            }
            return handled;
        }
    };

    public PinPasswordFragment() {
        // Required empty public constructor
    }

    public static PinPasswordFragment newInstance() {
        return new PinPasswordFragment();
    }


    @Override
    public void saveToIntent(Intent intent) {
        if(intent != null)
        {
            // Records which page to open under the "fragment_key" extra; a null intent is ignored.
            intent.putExtra("fragment_key", "PasswordDialogFragment");
        }
    }

    @Override
    public String getFragmentTag() {
        return "DataSettingsFragment";
    }

    @Override
    public int[] getRequestCodes() {
        return new int[]{1};
    }

    @Override
    public boolean save() {
        // Save the password
        if(pinField == null || confirmField ==null)
        {
            return false;
        }

        PeriodApp app = PeriodApp.getInstance();
        String pin = pinField.getText().toString();
        String confirmPin = confirmField.getText().toString();

        // Accepts only a PIN of exactly four characters; for example, "123" or "12345" shows the
        // PIN warning and moves focus back to the PIN field.
        if(TextUtils.isEmpty(pin) || pin.length() < 4 || pin.length() > 4)
        {
            ToastHelper.showShortToast(app, R.string.pin_warning);
            pinField.requestFocus();
            return false;
        }
        else
        {
            // The checks run in order: an empty confirmation is reported before a mismatch, and
            // both clear the confirmation field and focus it for a new entry.
            if(TextUtils.isEmpty(confirmPin))
            {
                ToastHelper.showShortToast(app, R.string.pin_confirmation_warning);
                confirmField.setText("");
                confirmField.requestFocus();
                return false;
            }

            // For example, "1234" confirmed as "1243" fails here and the PIN is not saved.
            if(!TextUtils.equals(pin, confirmPin))
            {
                ToastHelper.showShortToast(app, R.string.pin_match_warning);
                confirmField.setText("");
                confirmField.requestFocus();
                return false;
            }
        }

        return PinLockManager.savePin(app, true, pin);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.enter_pin_layout, container, false);
        TextView title = layout.findViewById(android.R.id.title);
        title.setText(R.string.password_protection);
        pinField = layout.findViewById(R.id.pin);
        confirmField = layout.findViewById(R.id.pin_confirmation);
        // Gives the keyboard a Done action on the confirmation field, which is the action
        // editorActionListener checks for.
        confirmField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmField.setOnEditorActionListener(editorActionListener);

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the page resumes, focus is dropped and the keyboard is hidden, so the page
        // first shows without the keyboard.
        if(pinField != null)
        {
            pinField.clearFocus();
            KeyboardUtils.hideKeyboard(getActivity(), pinField);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }
}
