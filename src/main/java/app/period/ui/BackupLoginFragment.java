/*
 * Shows an email and password form that either signs in to backup or asks for a password reset
 * email. newInstance stores the first-backup flag in the arguments, and onCreate reads it back
 * into firstBackup. onCreateView inflates and styles the fields, prefills the stored user name,
 * chooses which field gets focus and wires the two buttons. Each button checks its input and shows
 * errors on the TextInputLayout wrappers. When the input passes, it shows a progress dialog, finds
 * or adds a BackupFragment under the tag "BackupTaskFragment" and hands the request to it, with
 * login passing firstBackup on to signUp.
 */
package app.period.ui;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrelix.periodlite.R;

import app.backup.BackupFragment;
import app.backup.BackupManager2;
import period.EmailValidator;
import period.ToastHelper;

/**
 * The UI that displays sign up/sign in form
 */
public class BackupLoginFragment extends Fragment {
    /**
     * Whether this form opens the first backup. It is filled from the arguments in onCreate and
     * only passed on to signUp.
     */
    private boolean firstBackup = false;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText emailField;
    private TextInputEditText passwordField;

    /**
     * The flag travels in the arguments Bundle rather than a constructor field, so a fragment that
     * the system recreates still has it. The key "backup_first_time" must match the one read in
     * onCreate.
     */
    public static BackupLoginFragment newInstance(boolean isInitialBackup) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("backup_first_time", isInitialBackup);

        BackupLoginFragment f = new BackupLoginFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Switches between plain and masked input. The text appearance is applied again after the
     * input type changes, so both modes share one style. Before API 23 only the overload that
     * takes a Context exists, hence the version check.
     */
    private void setPasswordVisible(boolean visible) {
        if(passwordField != null) {
            if (visible) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                passwordField.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
            } else {
                passwordField.setTextAppearance(R.style.EditText_TextAppearance);
            }


        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If the key is absent the flag stays false.
            firstBackup = args.getBoolean("backup_first_time", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.backup_login_layout, container, false);
        Context context = getActivity();

        emailLayout = v.findViewById(R.id.emailWrapper);
        if(emailLayout != null) {
            emailLayout.setHintTextAppearance(R.style.EditText_Hint);
            emailLayout.setHint(context.getString(R.string.email_address));
        }

        passwordLayout = v.findViewById(R.id.passwordWrapper);
        if(passwordLayout != null) {
            passwordLayout.setHintTextAppearance(R.style.EditText_Hint);
            passwordLayout.setHint(context.getString(R.string.password));
        }

        emailField = v.findViewById(R.id.email);
        passwordField = v.findViewById(R.id.password);
        // Styling, masking and initial focus are only applied when both fields are in the layout.
        if (emailField != null && passwordField != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emailField.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
            } else {
                emailField.setTextAppearance(R.style.EditText_TextAppearance);
            }

            setPasswordVisible(false);

            // With a stored user name, the email is prefilled and focus goes to the password so
            // only the password has to be typed. Otherwise focus starts on the email field.
            String userName = BackupManager2.getUserName(getActivity());
            if (!TextUtils.isEmpty(userName)) {
                emailField.setText(userName);
                try {
                    passwordField.requestFocus();
                } catch (Exception e){
                    Log.e("BackupLoginFragment", "createView", e);
                }
            } else {
                try {
                    emailField.requestFocus();
                } catch (Exception e){
                    Log.e("BackupLoginFragment", "createView", e);
                }
            }
        }

        // The same local is reused for both buttons, and each is wired only if the layout contains
        // it.
        Button btn = v.findViewById(R.id.login_button);
        if (btn != null) {
            btn.setOnClickListener(loginListener);
        }

        btn = v.findViewById(R.id.forgot_password);
        if (btn != null) {
            btn.setOnClickListener(forgotPasswordListener);
        }

        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return v;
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
     * These listeners are fields, set when the fragment is constructed, and only delegate to the
     * methods below.
     */
    View.OnClickListener forgotPasswordListener = v -> sendForgotPassword();

    View.OnClickListener loginListener = v -> login();

    /**
     * The email must only be non-empty here; unlike login, its format is not checked before the
     * reset request is sent.
     */
    void sendForgotPassword(){
        // validate form input
        passwordLayout.setErrorEnabled(false);
        Context context = getActivity();
        String email = emailField.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
            emailLayout.setError(context.getString(R.string.enter_valid_email_address));
            ToastHelper.showShortToast(context, R.string.enter_valid_email_address);
            return;
        }
        emailLayout.setErrorEnabled(false);

        // An IllegalStateException from showing the dialog is ignored, and the request below still
        // goes ahead.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        try {
            ProgressDialogFragment f =
                    ProgressDialogFragment.newInstance(0, R.string.sending_forgot_email, false);
            f.show(fm, "backup_progress_dialog");
        } catch (IllegalStateException ex) {
        }

        // An existing BackupFragment found by tag is reused, so repeated taps go to the same
        // instance instead of adding another.
        BackupFragment backupFragment = (BackupFragment)fm.findFragmentByTag("BackupTaskFragment");
        if (backupFragment == null) {
            backupFragment = new BackupFragment();
            fm.beginTransaction()
                .add(backupFragment, "BackupTaskFragment")
                .commit();
        }

        backupFragment.requestPasswordReset(context, email);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    void login() {
        // validate form input
        Context context = getActivity();
        String email = emailField.getText().toString();

        // The email is checked first. When it is empty or rejected by EmailValidator, any password
        // error is cleared so only one error shows, and the password is not looked at.
        if (TextUtils.isEmpty(email) || !EmailValidator.isValidEmail(email)) {
            // This puts the cursor at the start of the email text before the field takes focus.
            emailField.setSelection(0);
            emailField.requestFocus();
            emailLayout.setError(context.getString(R.string.enter_valid_email_address));
            ToastHelper.showShortToast(context, R.string.enter_valid_email_address);
            passwordLayout.setErrorEnabled(false);
            return;
        }
        emailLayout.setErrorEnabled(false);

        String password = passwordField.getText().toString();
        // The password only has to be non-empty. Unlike the email error, this one shows no toast.
        if (TextUtils.isEmpty(password)) {
            passwordField.requestFocus();
            passwordLayout.setError(context.getString(R.string.enter_password));
            return;
        }
        passwordLayout.setErrorEnabled(false);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        try {
            ProgressDialogFragment f =
                    ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            f.show(fm, "backup_progress_dialog");
        } catch (IllegalStateException ex) {
        }

        BackupFragment backupFragment = (BackupFragment)fm.findFragmentByTag("BackupTaskFragment");
        if (backupFragment == null) {
            backupFragment = new BackupFragment();
            fm.beginTransaction()
                .add(backupFragment, "BackupTaskFragment")
                .commit();
        }

        // firstBackup from the arguments is passed through so signUp can tell a first backup from
        // a later sign-in.
        backupFragment.signUp(context, email, password, firstBackup);
    }
}
