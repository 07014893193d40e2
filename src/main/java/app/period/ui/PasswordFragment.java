/*
 * Collects a 4-character PIN and its confirmation, and on a valid entry saves it through
 * PinLockManager. The host calls isReady to validate and save. Pressing Done in the confirmation
 * field calls the host's handleOkClick when the host is a SettingsDialogActivity. handleResult
 * tags a result intent with a fragment key. onResume takes focus off the PIN field and hides the
 * keyboard when the page returns.
 */
package app.period.ui;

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
import androidx.fragment.app.FragmentActivity;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import app.feed.KeyboardUtils;
import period.PinLockManager;
import period.ToastHelper;

public class PasswordFragment extends Fragment implements ResultHandler {

    EditText pinField;
    EditText pinConfirmField;

    public static PasswordFragment newInstance() {

        PasswordFragment f = new PasswordFragment();
        // this setup has no arguments
        return f;
    }


    @Override
    public String getKey() {

        // The key this page reports to its host; it differs from the tag that handleResult puts on
        // the intent.
        return "DataSettingsFragment";
    }

    @Override
    public void handleResult(Intent data) {
        // A null intent is left as is; otherwise the intent is tagged with the key.
        if (data != null) {
            data.putExtra("fragment_key", "PasswordDialogFragment");
        }
    }

    @Override
    public int[] getIds() {
        // The only id this page reports.
        return new int[]{1};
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

        View v = inflater.inflate(R.layout.enter_pin_layout,
                container, false);

        TextView titleView = v.findViewById(android.R.id.title);
        titleView.setText(R.string.password_protection);

        pinField = v.findViewById(R.id.pin);
        pinConfirmField = v.findViewById(R.id.pin_confirmation);
        // Makes the keyboard show a Done action on the last field; editorActionListener reacts to
        // it.
        pinConfirmField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinConfirmField.setOnEditorActionListener(editorActionListener);
        return v;
    }

    @Override
    public boolean isReady() {

        // Before onCreateView has run the fields are null, so the page is not ready.
        if (pinField == null || pinConfirmField == null) {
            return false;
        }

        PeriodApp app = PeriodApp.getInstance();

        String pin = pinField.getText().toString();
        String pinConfirmation = pinConfirmField.getText().toString();
        // Only exactly 4 characters pass: "123" and "12345" both show the warning and move focus
        // back to the first field.
        if (TextUtils.isEmpty(pin) || pin.length() < 4 ||
                pin.length() > 4) {

            ToastHelper.showShortToast(app, R.string.pin_warning);
            pinField.requestFocus();
            return false;
        }
        // Wrong or missing confirmations are cleared, so the user retypes only that field.
        if (TextUtils.isEmpty(pinConfirmation)) {
            ToastHelper.showShortToast(app, R.string.pin_confirmation_warning);
            pinConfirmField.setText("");
            pinConfirmField.requestFocus();
            return false;
        }
        if (!TextUtils.equals(pin, pinConfirmation)) {
            ToastHelper.showShortToast(app, R.string.pin_match_warning);
            pinConfirmField.setText("");
            pinConfirmField.requestFocus();
            return false;
        }
        // Passes true along with the PIN, and returns whatever the save reports.
        return PinLockManager.savePin(app, true, pin);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes focus off the PIN field and hides the keyboard each time the page resumes.
        if (pinField != null) {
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


    @Override
    public void onDetach() {
        super.onDetach();
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done is consumed (returns true) even when the host is another activity; any other
            // action is left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SettingsDialogActivity) {
                    SettingsDialogActivity settingsDialogActivity =
                            (SettingsDialogActivity)activity;
                    settingsDialogActivity.handleOkClick();
                }
                return true;
            }
            return false;
        }
    };
}
