package com.garrovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.LoginButton;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.User;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.service.AuthService;
import com.garrovik.service.SignInMethod;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

import java.util.Arrays;
import java.util.List;

/**
 * Email/password login form with a Facebook login button, password reset and a "sign up" menu
 * entry.
 */
public class LoginFragment extends AuthFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /** Animation for shaking bad input fields */
    Animation shakeAnimation;

	/** View that is hidden whenever the form is clicked, if visible. */
	final View dismissableView = null;

    /** Reference to the current login task. */
    StravaAsyncTask loginTask = null;

    /** Text fields for username and password */
    AutoCompleteTextView emailField;
    EditText passwordField;

    /* A listener for login task completion. */
    private final ResultListener loginResultCallback = new LoginResultListener(this);

    /** List of saved email addresses. */
    private List<String> savedEmails;

    /** Handles the buttons of the password reset confirmation dialog. */
    DialogInterface.OnClickListener dialogClickListener = new ResetPasswordClickListener(this);

    private View passwordWrapper;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);

	    View root = inflater.inflate(R.layout.login_fragment, null);

	    LoginButton authButton = (LoginButton) root
	            .findViewById(R.id.authButton);
	    // Only the "email" read permission is requested from Facebook.
	    authButton.setReadPermissions(Arrays.asList("email"));
	    // Ties the button to this fragment, so the Facebook login flow is started from it and
	    // reports back to it.
	    authButton.setFragment(LoginFragment.this);

	    // Without this, onCreateOptionsMenu below is never called and the "sign up" item does not
	    // appear.
	    setHasOptionsMenu(true);

	    return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		formView = getView().findViewById(R.id.login_form);
		getView().findViewById(R.id.login_reset_password).setOnClickListener(this);
		getView().findViewById(R.id.login_login).setOnClickListener(this);

		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        // populate autocomplete fields with saved emails
        emailField = (AutoCompleteTextView) getView().findViewById(R.id.login_email);
        savedEmails = getAccountEmails();
        emailField.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, savedEmails));

        passwordField = (EditText) getView().findViewById(R.id.login_password);
        passwordField.setOnEditorActionListener(this);
        passwordField.setOnFocusChangeListener(new PasswordFocusChangeListener(this, passwordField.getOnFocusChangeListener()));
        // A password input type switches the field to a monospace typeface. Bold default is
        // therefore set afterwards; reversing these two lines loses it.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordField.setTypeface(Typeface.DEFAULT_BOLD);

        passwordWrapper = getView().findViewById(R.id.login_fragment_password_wrapper);
        passwordWrapper.setOnFocusChangeListener(new PasswordFocusChangeListener(this, passwordWrapper.getOnFocusChangeListener()));

        Intent intent = getActivity().getIntent();

        // if email/password were passed in the Intent, automatically populate the fields
        if(intent.hasExtra("email")) {
            emailField.setText(intent.getStringExtra("email"));
            emailField.setSelection(emailField.getText().length());
            emailField.dismissDropDown();
          	passwordField.setText(intent.getStringExtra("password"));
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        AppLog.verbose("LoginFragment", "onPause()");

        // Cancels an unfinished login task when the fragment pauses and drops the reference to it.
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancelTask();
            loginTask = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // keyEvent is null for IME actions. Any key-down, such as a hardware Enter, also submits
        // the form.
        if (id == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // If valid information is entered, try to login.
            if(this.validateCredentials(false)) {
                // emailField's id is not the reset-password id, so onClick takes the login branch.
                // Validation runs there a second time.
                onClick(emailField);
                // report that the event has been handled
                return true;
            }
            // report that the event has not been handled
            return false;
        }

        return false;
    }

    /**
     * Make sure the email is valid and the password field has content
     *
     * @param allowEmptyPassword Whether an empty password is accepted
     * @return Returns false if the email is invalid or a required password is empty
     */
    public boolean validateCredentials(boolean allowEmptyPassword) {
        // Get the views for the user entered email/password combination
        CharSequence email = emailField.getText();
        CharSequence password = passwordField.getText();

        // Rejects empty text and anything that does not match the platform email pattern.
        if (email == null ||
                email.length() == 0 ||
                !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            dialogPanel.showError(R.string.login_credentials_invalid_header,
                    R.string.login_email_invalid_msg);
            emailField.startAnimation(shakeAnimation);
            emailField.post(new FocusRunnable(this));
            return false;
        }
        else if (!allowEmptyPassword && (password == null || password.length() == 0)) {
            dialogPanel.showError(R.string.login_credentials_invalid_header,
                    R.string.login_password_invalid_msg);
            passwordField.startAnimation(shakeAnimation);
            passwordField.requestFocus();
            return false;
        }

        return true;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    menu.add(R.string.sign_up).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The sign-up intent carries every extra of this activity's intent. The typed email and
		// password are added only when an email was entered.
		Intent signUp = new Intent(getActivity(), SignupActivity.class);
		signUp.replaceExtras(getActivity().getIntent());

		if(emailField.getText().length() > 0) {
			signUp.putExtra("email", emailField.getText().toString());
			signUp.putExtra("password", passwordField.getText().toString());
		}

		// Up navigates to the sign-up screen. Every other item starts it as a new activity. All
		// items report as handled.
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpTo(getActivity(), signUp);
		} else {
			startActivity(signUp);
		}
		return true;
	}

    /**
     * Handle clicks to form buttons. Either login or send password recovery email.
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
    	
    	
    	if(dismissableView!=null && dismissableView.getVisibility() == View.VISIBLE) {
    		dismissableView.setVisibility(View.GONE);
    	}
    	
        if (view.getId() == R.id.login_reset_password) {
            showResetPasswordDialog(view);
        } else {
        	if(this.validateCredentials(false)) {
        	    Editable email = emailField.getText();
                Editable password = passwordField.getText();

                User user = getUser();
                user.setCredentials(email, password);

                startEmailLogin(user);
        	}
        }
    }

    /**
     * Start the process of authenticating a user with email and password.
     *
     * @param user The User data.
     */
    protected void startEmailLogin(User user) {
        trackEvent(TrackingEvent.LOGIN_BY_EMAIL);

        // Disable the form while the user is authenticated.
        formView.setEnabled(false);

        // Set the receiver callback to listen for the result of logging on.
        resultReceiver.setTarget(loginResultCallback);

        // Kick off a background service to actually perform the login.
        Intent loginIntent = new Intent(getActivity(), AuthService.class);
        // AuthService reads the method from "type", the credentials from "data" and replies
        // through "receiver".
        loginIntent.putExtra("type", SignInMethod.USER_PASSWORD);
        loginIntent.putExtra("data", user.getLoginData());
        loginIntent.putExtra("receiver", resultReceiver);
        // Use the context of the application so that the life of Login activity is not tied to the service.
        getActivity().getApplicationContext().startService(loginIntent);

        // Display the 'logging in' spinner.
        progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.please_wait), true);
    }

    /** Show dialog to verify user wishes to reset password. Start process of resetting password. */
    public void showResetPasswordDialog(View view) {

        CharSequence email = emailField.getText();
        // A reset needs only a valid email; the password field is ignored.
        if (email == null ||
                email.length() == 0 ||
                !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            dialogPanel.showError(
                    R.string.login_reset_password_invalid_email_header,
                    R.string.login_reset_password_invalid_email_message);
        }
        else {
            // confirm the user wants to reset their password on this email address
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_reset_password_confirm_dlg_title)
                .setMessage(R.string.login_reset_password_confirm_dlg_message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .setCancelable(true)
                .create()
                .show();
        }
        return;
    }
}
