/*
 * Collects an email and password for the backup account, checks them locally and hands the request
 * to a headless BackupFragment kept in the activity's fragment manager under the tag
 * BackupTaskFragment. onCreate reads the first-time flag from the arguments, and onCreateView
 * binds the input fields, prefills the saved email and wires the login and forgot-password
 * buttons. Both button paths validate the email and set or clear errors on the TextInputLayout
 * wrappers. They then show a progress dialog and call signUpAndLogin or resetPassword on the
 * shared task fragment, creating that fragment first if none is registered.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.period.EmailValidator;
import period.ToastHelper;

import backup.AccountPrefs;
import backup.BackupFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrelix.periodlite.R;

public class BackupLoginFragment extends Fragment {

    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    /**
     * Read from the backup_first_time argument in onCreate and passed unchanged to signUpAndLogin;
     * it stays false when the fragment has no arguments.
     */
    private boolean firstTime = false;

    public BackupLoginFragment() {
    }

    /**
     * Switching between visible and masked text changes the input type, and the text appearance is
     * reapplied after each change so both modes keep the same style. Returns without effect before
     * onCreateView has bound the field.
     */
    private void setPasswordVisible(boolean showPassword) {

        if (passwordInput == null) {
            return;
        }

        if (showPassword) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Below API 23 only the Context overload of setTextAppearance exists; the single-argument
        // form is used from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            passwordInput.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
        } else {
           passwordInput.setTextAppearance(R.style.EditText_TextAppearance);
        }
    }

    /**
     * The listeners are fields, so every view that onCreateView creates gets the same instances.
     */
    View.OnClickListener forgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendPasswordReset();
        }
    };

    // Called when the user taps the login button
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            attemptLogin();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return The initialized BackupLoginFragment
     */
    public static BackupLoginFragment newInstance( boolean firstTime) {
        // The flag travels in the argument Bundle so it survives when the fragment manager
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putBoolean("backup_first_time", firstTime);
        BackupLoginFragment fragment = new BackupLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            firstTime = bundle.getBoolean("backup_first_time", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final int SETTINGS_LAYOUT = R.layout.backup_login_layout;
        View rootView = inflater.inflate(SETTINGS_LAYOUT, container, false);
        Context context = getActivity();

        emailWrapper = rootView.findViewById(R.id.emailWrapper);
        if (emailWrapper != null) {
            emailWrapper.setHintTextAppearance(R.style.EditText_Hint);
            String hintText = context.getString(R.string.email_address);
            emailWrapper.setHint(hintText);
        }

        passwordWrapper = rootView.findViewById(R.id.passwordWrapper);
        if (passwordWrapper != null) {
            passwordWrapper.setHintTextAppearance(R.style.EditText_Hint);
            String hintText = context.getString(R.string.password);
            passwordWrapper.setHint(hintText);
        }

        emailInput = rootView.findViewById(R.id.email);
        passwordInput = rootView.findViewById(R.id.password);
        if (emailInput != null && passwordInput != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emailInput.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
            } else {
                emailInput.setTextAppearance(R.style.EditText_TextAppearance);
            }
            setPasswordVisible(false);
            // With a saved email the field is prefilled and focus goes to the password; with none
            // saved, focus starts on the email field.
            String email = AccountPrefs.getSavedEmail(getActivity());
            if (!TextUtils.isEmpty(email)) {
                emailInput.setText(email);
                // A failure to take focus is only logged, and the view is still built and
                // returned.
                try {
                    passwordInput.requestFocus();
                } catch (Exception e) {
                    Log.e("BackupLoginFragment", "createView", e);
                }
            } else {
                try {
                    emailInput.requestFocus();
                } catch (Exception e) {
                    Log.e("BackupLoginFragment", "createView", e);
                }
            }

        }

        Button loginButton = rootView.findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(loginClickListener);
        }
        Button forgotButton = rootView.findViewById(R.id.forgot_password);
        if (forgotButton != null) {
            forgotButton.setOnClickListener(forgotClickListener);
        }
        // Keeps the soft keyboard hidden when the window gains focus, even though one of the
        // fields was just given focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A reset only requires a non-empty email, while attemptLogin also runs EmailValidator. The
     * password error is cleared first so no stale password error stays visible during a reset.
     */
    void sendPasswordReset() {

        passwordWrapper.setErrorEnabled(false);
        Context activity = getActivity();
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailInput.requestFocus();
            emailWrapper.setError(activity
                    .getString(R.string.enter_valid_email_address));
            ToastHelper.showShortToast(activity, R.string.enter_valid_email_address);
            return;
        }

        emailWrapper.setErrorEnabled(false);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // show can throw IllegalStateException after the state is saved; the exception is
        // swallowed, so the reset request still goes out, just without the dialog.
        try {
            ProgressDialogFragment.newInstance(0, R.string.sending_forgot_email, false).show(fm, "backup_progress_dialog");
        } catch (IllegalStateException e) {
            // Showing the dialog can fail once the state has been saved
        }
        // Looking the task fragment up by tag lets repeated taps and both actions share one
        // instance; a new one is added only when the tag finds nothing.
        BackupFragment backupTaskFragment = (BackupFragment) fm.findFragmentByTag("BackupTaskFragment");
        if (backupTaskFragment == null) {
            backupTaskFragment = new BackupFragment();
            fm.beginTransaction().add(backupTaskFragment, "BackupTaskFragment").commit();
        }
        backupTaskFragment.resetPassword(activity, email);
    }

    void attemptLogin() {

        Context activity = getActivity();
        String email = emailInput.getText().toString();
        // An empty or malformed email stops here: the cursor moves to the start, the email field
        // gets the error and a toast, and any password error is cleared, so at most one field
        // shows an error even when the password is also empty.
        if (TextUtils.isEmpty(email) || !EmailValidator.isValidEmail(email)) {
            emailInput.setSelection(0);
            emailInput.requestFocus();
            emailWrapper.setError(activity
                    .getString(R.string.enter_valid_email_address));
            ToastHelper.showShortToast(activity, R.string.enter_valid_email_address);
            passwordWrapper.setErrorEnabled(false);
            return;
        }

        emailWrapper.setErrorEnabled(false);
        String password = passwordInput.getText().toString();
        // An empty password sets only the inline error, with no toast, and nothing is sent.
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            passwordWrapper.setError(activity
                    .getString(R.string.enter_password));
            return;
        }
        passwordWrapper.setErrorEnabled(false);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        try {
            ProgressDialogFragment.newInstance(0, R.string.please_wait, false).show(fm, "backup_progress_dialog");
        } catch (IllegalStateException e) {
            // Showing the dialog can fail once the state has been saved
        }
        BackupFragment backupTaskFragment = (BackupFragment) fm.findFragmentByTag("BackupTaskFragment");
        if (backupTaskFragment == null) {
            backupTaskFragment = new BackupFragment();
            fm.beginTransaction().add(backupTaskFragment, "BackupTaskFragment").commit();
        }
        // Email, password and firstTime go to signUpAndLogin on the shared task fragment, which
        // carries the request from here.
        backupTaskFragment.signUpAndLogin(activity, email, password, firstTime);
    }
}
