/*
 * Runs the backup login page of the setup wizard: the user enters an email and password, and
 * attemptLogin or sendForgotEmail checks the fields, shows a progress dialog tagged
 * backup_progress_dialog and hands the request to a headless BackupFragment, which is found or
 * added under the tag BackupTaskFragment. handleBackupResult receives the outcome and either shows
 * a toast or locks the form in a success state, then dismisses that dialog. Login state, and
 * whether data came from a backup, are kept on SetupActivity, so onCreateView can rebuild the
 * success state when the view is recreated. Every listener casts the host activity to
 * SetupActivity, so the fragment must be hosted there.
 */
package app.setup.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SetupActivity;
import com.zenrelix.periodlite.wizard.parallax.ParallaxLinearLayout;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.period.DimensionUtils;
import app.period.EmailValidator;
import period.ToastHelper;
import app.ui.ProgressDialogFragment;
import backup.AccountPrefs;
import backup.BackupFragment;
import backup.BackupResult;
import app.ui.InfoDialogFragment;
import base.BaseFragment;

public class BackupLoginFragment extends BaseFragment {

    private static final String TAG = "BackupLoginFragment";
	
	private TextInputEditText emailField;
	private TextInputEditText passwordField;
	private TextInputLayout emailWrapper;
	private TextInputLayout passwordWrapper;

    private TextView successMessage;
    private ImageView successImage;
    AppCompatButton loginButton;
    AppCompatButton skipButton;
	private TextView forgotPasswordView;
    private ImageButton backupInfoButton;
	
	/**
	 * Hides the soft keyboard before checking the fields and starting a login, which is the same
	 * path the Done key takes.
	 */
	View.OnClickListener loginClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SetupActivity wizardActivity = (SetupActivity)getActivity();
            wizardActivity.hideKeyboard();

			attemptLogin();
		}
	};
	
	/**
	 * Skipping clears any field errors first, then moves the wizard on without changing login
	 * state.
	 */
	View.OnClickListener skipClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			clearErrors();
			SetupActivity wizardActivity = (SetupActivity)getActivity();
			
			wizardActivity.goToNextPage();
		}
	};

    View.OnClickListener forgotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SetupActivity wizardActivity = (SetupActivity)getActivity();
            wizardActivity.hideKeyboard();

            sendForgotEmail();
        }
    };

    /**
     * Shows the backup description in an InfoDialogFragment under the tag BackupInfo.
     */
    View.OnClickListener infoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InfoDialogFragment infoDialog = InfoDialogFragment.newInstance(R.string.backup, R.string.activate_backup_description,
                    0);
            FragmentManager supportFragmentManager = getFragmentManager();
            infoDialog.show(supportFragmentManager, "BackupInfo");
        }
    };

    /**
     * This listener is set on both fields, so pressing Done in either one submits the form; for
     * other IME actions it returns false, which leaves them to default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SetupActivity wizardActivity = (SetupActivity) getActivity();
                wizardActivity.hideKeyboard();
                attemptLogin();
                return true;
            }
            return false;
        }
    };
	


	public BackupLoginFragment() {

	}

    /**
     * Runs when the account has no backup data. It marks the user logged in with no restored data,
     * so a recreated view later shows the sign-up message instead of the backup one.
     */
    private void onSignupSuccess() {
        String message = getString(R.string.wizard_signup_success);
        showSuccessMessage(message);
        SetupActivity wizardActivity = (SetupActivity) getActivity();
        wizardActivity.setUserLoggedIn(true);
        wizardActivity.setDataFromBackup(false);
        clearSetupPending();

        AnalyticsEvent ev = new AnalyticsEvent("backup", "nobackup");
        Analytics.logEvent(ev);
    }

    /**
     * Runs after a backup was restored. Besides flagging login and restored data, it asks the
     * activity to refresh the date page so that page can pick up the restored values.
     */
    private void onBackupSuccess() {
        String message = getString(R.string.wizard_backup_success);
        showSuccessMessage(message);
        SetupActivity wizardActivity = (SetupActivity) getActivity();
        wizardActivity.setUserLoggedIn(true);
        wizardActivity.setDataFromBackup(true);
        wizardActivity.refreshDatePage();
        clearSetupPending();

        AnalyticsEvent ev = new AnalyticsEvent("backup", "nobackup");
        Analytics.logEvent(ev);
    }

    /**
     * Sets isDerived on the shared wizard data after login succeeds by either path.
     */
    private void clearSetupPending() {
        SetupActivity wizardActivity = (SetupActivity) getActivity();
        wizardActivity.getWizardData().isDerived = true;
    }

    /**
     * Changes the input type and then reapplies the text style. Before API 23, setTextAppearance
     * needs a Context; from 23 on, the single-argument form is used.
     */
    private void setPasswordVisible(boolean visible) {
        // Returns without doing anything when the view has not been created yet.
        if(passwordField == null) {
            return;
        }
        if(visible) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (Build.VERSION.SDK_INT < 23) {
            passwordField.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
        } else {
            passwordField.setTextAppearance(R.style.EditText_TextAppearance);
        }
    }

    /**
     * Locks the form after a successful login: both fields are disabled and greyed out, the
     * buttons and the forgot-password link are hidden, and the message and its image are shown. It
     * must run only after onCreateView has assigned the views.
     */
    private void showSuccessMessage(String message) {
        Resources res = getResources();

        emailWrapper.setHintTextAppearance(R.style.EditText_HintDisabled);

        emailField.setEnabled(false);
        emailField.setTextColor(res.getColor(R.color.text_disabled));
        emailField.setBackgroundResource(R.drawable.edittext_bg_disabled);

        // Gives the password wrapper full width, wrapped height, weight 1 and a 16 dp top margin
        // converted to pixels for the screen density; at density 2 that margin is 32 px.
        ParallaxLinearLayout.LayoutParams layoutParams = new ParallaxLinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.setMargins(0, (int) DimensionUtils.dpToPx(res, 16), 0, 0);
        passwordWrapper.setLayoutParams(layoutParams);

        passwordWrapper.setHintTextAppearance(R.style.EditText_HintDisabled);

        setPasswordVisible(false);
        // Fills the field with fixed text instead of the entered password and turns off the
        // visibility toggle, so that text cannot be revealed.
        passwordField.setText("12345678");
        if(passwordWrapper != null) {
            passwordWrapper.setPasswordVisibilityToggleEnabled(false);
        }
        passwordField.setEnabled(false);
        passwordField.setTextColor(res.getColor(R.color.text_disabled));
        passwordField.setBackgroundResource(R.drawable.edittext_bg_disabled);

        // GONE removes these views from layout, so no further login, skip or reset can be started
        // from this page.
        loginButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        forgotPasswordView.setVisibility(View.GONE);

        successMessage.setText(message);
        successMessage.setVisibility(View.VISIBLE);
        successImage.setVisibility(View.VISIBLE);
    }

	public static BackupLoginFragment newInstance() {
        BackupLoginFragment fragment = new BackupLoginFragment();

        return fragment;
    }
	
    /**
     * Returns null when the view does not exist; attemptLogin's TextUtils.isEmpty check treats
     * that null as empty.
     */
    public String getPassword() {
    	if (passwordField != null) {
    		return passwordField.getText().toString();
    	}
    	return null;
	}
    
    /**
     * Receives the outcome of a BackupFragment request; backupAction tells a password reset apart
     * from a login. After the switch, the progress dialog is always looked up and dismissed.
     */
    public void handleBackupResult(BackupResult result, int backupAction) {
        // handle backup task and result
        switch (result) {
            case SUCCESS:
                // 10001 is the password reset action
                if(backupAction == 10001) {
                    ToastHelper.showShortToast(getActivity(), R.string.forgot_email_sent);
                }
                else {
                    onBackupSuccess();
                }
                break;

            // Errors only show a toast, and the form stays editable so the user can try again.
            case NETWORK_ERROR:
                ToastHelper.showShortToast(getActivity(), R.string.network_error_warning);
                break;
                
            case AUTH_FAILED:
                ToastHelper.showShortToast(getActivity(), R.string.auth_failed_warning);
                break;

            // An account with no stored backup still counts as a successful login and is handled
            // as a new sign-up.
            case NO_BACKUP_DATA:
                onSignupSuccess();
                break;
        }

        // Finds the dialog by the tag used when it was shown. dismissAllowingStateLoss lets this
        // run even after the activity has saved its state.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("backup_progress_dialog");
        if (fragment != null && fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
        }
	}
    
    /**
     * Does nothing unless both wrappers exist, so it can be called before the view is created.
     */
    public void clearErrors() {
        if (emailWrapper != null && passwordWrapper != null) {
            emailWrapper.setErrorEnabled(false);
            passwordWrapper.setErrorEnabled(false);
        }
	}

    /**
     * Requires only a non-empty email; unlike attemptLogin, it does not run EmailValidator. Any
     * earlier password error is cleared first, because a reset does not use the password.
     */
    void sendForgotEmail() {
        boolean cancel = false;

        passwordWrapper.setErrorEnabled(false);

        Context context = getActivity();
        String email = getEmail();

        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
            emailWrapper.setError(context.getString(R.string.enter_valid_email_address));
            ToastHelper.showShortToast(context, R.string.enter_valid_email_address);
            cancel = true;
        }

        if (!cancel) {
            emailWrapper.setErrorEnabled(false);

            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            // If showing the dialog throws IllegalStateException, for example after the activity
            // state is saved, the exception is caught and the request still goes ahead without a
            // dialog.
            try {
                ProgressDialogFragment progress = ProgressDialogFragment.newInstance(0, R.string.sending_forgot_email, false);
                progress.show(supportFragmentManager, "backup_progress_dialog");
            } catch (IllegalStateException e) {

            }

            BackupFragment backupTask = null;

            // Reuses the task fragment stored under this tag so repeated requests share one
            // instance; a new one is added only when none is found.
            backupTask = (BackupFragment) supportFragmentManager
                    .findFragmentByTag("BackupTaskFragment");

            if (backupTask == null) {
                backupTask = new BackupFragment();
                supportFragmentManager.beginTransaction().add(backupTask, "BackupTaskFragment").commit();
            }

            // Calls the task right after commit, which schedules the add rather than performing it
            // immediately.
            backupTask.resetPassword(context, email);
        }
    }

	/**
	 * Attempts to sign in or register the account specified by the login form.
	 * If there are form errors (invalid email, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {

		boolean cancel = false;

		Context context = getActivity();
		
		String email = getEmail();
		
		// The email must be non-empty and pass EmailValidator. On failure the cursor moves to the
		// start, and the password error is cleared so only the email error shows.
		if (!TextUtils.isEmpty(email) && EmailValidator.isValidEmail(email)) {
            emailWrapper.setErrorEnabled(false);
		} 
		else {
			emailField.setSelection(0);
			emailField.requestFocus();
			emailWrapper.setError(context.getString(R.string.enter_valid_email_address));
			ToastHelper.showShortToast(context, R.string.enter_valid_email_address);
			passwordWrapper.setErrorEnabled(false);
			cancel = true;
		}

		String password = getPassword();

		// The password is checked only when the email is valid, so at most one field error shows
		// at a time.
		if (!cancel) {
			if (TextUtils.isEmpty(password)) {
				passwordField.requestFocus();
				passwordWrapper.setError(context.getString(R.string.enter_password));
				cancel = true;
			}
            else {
                passwordWrapper.setErrorEnabled(false);
			}
		}

		if (cancel) {
			// no good. fix errors first.
		} 
		else {
			FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

            try {
                ProgressDialogFragment progress = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
                progress.show(supportFragmentManager, "backup_progress_dialog");
            } catch (IllegalStateException e) {

            }
            BackupFragment backupTask = null;

			backupTask = (BackupFragment) supportFragmentManager
					.findFragmentByTag("BackupTaskFragment");

			if (backupTask == null) {
				backupTask = new BackupFragment();
				supportFragmentManager.beginTransaction().add(backupTask, "BackupTaskFragment").commit();
			}

			// Passes the email and password to the task fragment; the progress dialog stays up
			// until handleBackupResult dismisses it.
			backupTask.signUpAndLogin(context, email, password, true);
		}
	}
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the form, prefills it from AccountPrefs and wires the listeners. If the activity
     * already records a login, the view is returned in the locked success state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_backup_login_layout, container,
                false);
        TextView tV = v.findViewById(android.R.id.title);
        tV.setText(R.string.migration_data_backup);

        Context context = getActivity();
        emailWrapper = v.findViewById(R.id.emailWrapper);
        if (emailWrapper != null) {
            emailWrapper.setHintTextAppearance(R.style.EditText_Hint);
            emailWrapper.setHint(context.getString(R.string.email_address));
        }

		passwordWrapper = v.findViewById(R.id.passwordWrapper);
		if (passwordWrapper != null) {
            passwordWrapper.setHintTextAppearance(R.style.EditText_Hint);
			passwordWrapper.setHint(context.getString(R.string.password));
		}

		emailField = v.findViewById(R.id.email);
		passwordField = v.findViewById(R.id.password);
        // Field setup runs only when both fields exist in the layout.
        if (emailField != null && passwordField != null) {
            if (Build.VERSION.SDK_INT < 23) {
                emailField.setTextAppearance(getActivity(), R.style.EditText_TextAppearance);
            } else {
                emailField.setTextAppearance(R.style.EditText_TextAppearance);
            }

            emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            emailField.setOnEditorActionListener(editorActionListener);

            passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordField.setOnEditorActionListener(editorActionListener);

            setPasswordVisible(false);

            // A stored email is filled in. With a saved password, the field gets the same fixed
            // text as the success state and its toggle is disabled; otherwise focus moves to the
            // password field. Any exception here is logged and the view is still returned.
            String email = AccountPrefs.getEmail(getActivity());
            if (!TextUtils.isEmpty(email)) {
                emailField.setText(email);

                try {
                    boolean passwordSaved = AccountPrefs.isPasswordSaved(getActivity());
                    if (passwordSaved) {
                        passwordField.setText("12345678");
                        if(passwordWrapper != null) {
                            passwordWrapper.setPasswordVisibilityToggleEnabled(false);
                        }
                    } else {
                        passwordField.requestFocus();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "createView", e);
                }

            } else {
                try {
                    emailField.requestFocus();
                } catch (Exception e) {
                    Log.e(TAG, "createView", e);
                }
            }
        }


        successMessage = v.findViewById(R.id.success_message);
        successImage = v.findViewById(R.id.success_image);

		loginButton = v.findViewById(R.id.login_button);
		if (loginButton != null) {
			loginButton.setOnClickListener(loginClickListener);
		}
		
		skipButton = v.findViewById(R.id.skip_button);
		if (skipButton != null) {
			skipButton.setOnClickListener(skipClickListener);
		}

        forgotPasswordView = v.findViewById(R.id.forgot_password);
        if (forgotPasswordView != null) {
            forgotPasswordView.setOnClickListener(forgotClickListener);
        }

        backupInfoButton = v.findViewById(R.id.backup_info);
        if (backupInfoButton != null) {
            backupInfoButton.setOnClickListener(infoClickListener);
        }
        // Keeps the soft keyboard hidden when the page opens, even if a field requested focus
        // above.
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Restores the locked success state when the view is recreated, choosing the message by
		// whether the data came from a backup.
		SetupActivity wizardActivity = (SetupActivity)getActivity();
		if(wizardActivity.isUserLoggedIn()) {
			if(wizardActivity.isDataFromBackup()) {
                showSuccessMessage(getString(R.string.wizard_backup_success));
            }
			else {
				showSuccessMessage(getString(R.string.wizard_signup_success));
            }
		}
		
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

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}
	
	/**
	 * Returns null when the view does not exist; callers check the result with TextUtils.isEmpty.
	 */
	public String getEmail() {
		if (emailField != null) {
			return emailField.getText().toString();
		}
		return null;
	}
}
