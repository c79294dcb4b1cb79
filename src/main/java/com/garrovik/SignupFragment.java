/*
 * Runs the account signup screen: it collects name, email, password and an optional gender,
 * validates them, and fills the shared User from getUser(). It then hands that user's signup data
 * to AuthService, and syncListener receives the outcome through resultReceiver. onActivityCreated
 * wires the views, pre-fills the email (and password) from the launching intent or the first entry
 * of getAccountEmails(), and builds the tappable terms text. Clicks on the gender field open a
 * single-choice dialog whose choice comes back through the DialogInterface onClick; the signup
 * button's clicks go to the other branch of onClick(View). The options menu switches to the login
 * screen and carries over whatever email and password were typed.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.LoginButton;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Gender;
import com.garrovik.data.User;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.service.AuthService;
import com.garrovik.service.SignInMethod;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.ActivityUtils;

import java.util.Arrays;
import java.util.List;

public class SignupFragment extends AuthFragment implements DialogInterface.OnClickListener, View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	private TextView firstNameField;
	private TextView lastNameField;
	private AutoCompleteTextView emailField;
	private TextView passwordField;
	private TextView passwordConfirmField;
	private TextView genderField;
	
	DialogPanel dialogPanel;
	private List<String> emailSuggestions;

	private Animation shakeAnimation;

	// handles the result of submitSignup()
	private final ResultListener syncListener = new SignupResultListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so layout parameters on the layout's root are not resolved
        // against a container.
        final View rootView = inflater.inflate(R.layout.signup_fragment, null);

        final LoginButton facebookLogin = (LoginButton) rootView.findViewById(R.id.authButton);
        // Asks the login for read access to the account email only.
        facebookLogin.setReadPermissions(Arrays.asList("email"));
        // Tying the button to this fragment makes the login flow start from it, so its result
        // comes back through this fragment's onActivityResult.
        facebookLogin.setFragment(this);

        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);

        return rootView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Kept in a field because it is both the dropdown source for the email field and the
		// fallback pre-fill value.
		emailSuggestions = getAccountEmails();
		
		final CheckBox receiveEmail = (CheckBox) getView().findViewById(R.id.signup_receive_email);
		// The opt-in starts checked; onClick reads it back to set the opt-out flag and the tracked
		// notification property.
		receiveEmail.setChecked(true);
		
		formView = getView().findViewById(R.id.signup_form);
		// The signup button is found through the activity's view hierarchy rather than this
		// fragment's view; its clicks land in the non-gender branch of onClick(View).
		getActivity().findViewById(R.id.signup_signup).setOnClickListener(this);
		
		// Loaded once and reused by showFieldError for every invalid field.
		shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

		dialogPanel = (DialogPanel) getView().findViewById(R.id.dialog_panel);
		firstNameField = (TextView) getView().findViewById(R.id.signup_first_name);
		lastNameField = (TextView) getView().findViewById(R.id.signup_last_name);
		
		emailField = (AutoCompleteTextView) getView().findViewById(R.id.signup_email);
		emailField.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, emailSuggestions));

		passwordField = (TextView) getView().findViewById(R.id.signup_password);
		passwordConfirmField = (TextView) getView().findViewById(R.id.signup_password_confirm);
		
		final Intent intent = getActivity().getIntent();
		// An email extra takes precedence over any suggestion; a missing password extra yields
		// null, which leaves the password field empty.
		if (intent.hasExtra("email")) {
			emailField.setText(intent.getStringExtra("email"));
			// carry forward the password passed in with the intent
			passwordField.setText(intent.getStringExtra("password"));
		} else if (emailField.getText().length() == 0 && emailSuggestions.size() > 0) {
			// Otherwise the first account email is used, but only when the field is still empty
			// and the list has at least one entry.
			emailField.setText(emailSuggestions.get(0));
		}
		final int emailFieldLength = emailField.getText().length();
		// Puts the cursor after the pre-filled text; for an 11-character address the selection
		// index is 11.
		emailField.setSelection(emailFieldLength);
		// Setting text on an AutoCompleteTextView can open its suggestion dropdown, so it is
		// closed here.
		emailField.dismissDropDown();
		
		genderField = (TextView) getView().findViewById(R.id.signup_gender);
		// Both a tap and gaining focus open the gender chooser; see onFocusChange.
		genderField.setOnClickListener(this);
		genderField.setOnFocusChangeListener(this);

        // The terms phrase is formatted into the agreement sentence and then located in the
        // result, so only that phrase becomes clickable.
        final String termsText = getString(R.string.signup_terms_of_use);
        final SpannableString terms = SpannableString.valueOf(getString(R.string.signup_terms_of_use_agreement,
                termsText));
        final String termsString = terms.toString();
        final int termsStartIndex = termsString.indexOf(termsText);
        // If the phrase is not found, the sentence is shown without a link.
        if (termsStartIndex > -1) {
            final TermsSpan clickableSpan = new TermsSpan(this);
            final int length = termsText.length();
            final int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            // Example: a 12-character phrase found at index 15 gives a span over characters 15 to
            // 27; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            terms.setSpan(clickableSpan, termsStartIndex, termsStartIndex + length, flag);
        }

        final TextView termsTextView = (TextView) getView().findViewById(R.id.signup_terms_of_use);
        // Without a link movement method, a TextView does not dispatch taps to its spans.
        termsTextView.setMovementMethod(new LinkMovementMethod());
        // A highlight color of 0 is fully transparent, so tapping the link shows no selection
        // highlight.
        termsTextView.setHighlightColor(0);
        termsTextView.setText(terms);
	}

    @Override
    public void onClick(View view) {
        if (genderField == view) {
            // -1 means no item is checked; it stays -1 while the field is empty.
            int defaultIndex = -1;
            final String currentValue = genderField.getText().toString();
            if (!com.google.common.base.Strings.isNullOrEmpty(currentValue)) {
                defaultIndex = Gender.getGenderIndexFromGenderDisplayString(getResources(), currentValue);
            }
            // The keyboard is hidden before the dialog is shown so it is not left open behind it.
            ActivityUtils.hideKeyboard(getActivity(), view);
            final AlertDialog.Builder chooserDialog = new AlertDialog.Builder(getActivity());
            // Passing this as the listener routes the chosen index to onClick(DialogInterface,
            // int).
            chooserDialog.setTitle(R.string.profile_edit_select_gender)
                .setSingleChoiceItems(Gender.getDisplayStrings(getResources()), defaultIndex, this)
                .setCancelable(true)
                .create()
                .show();
        } else {
            // Any other registered click is treated as the signup button; nothing is sent unless
            // validateForm passes, and on failure validateForm has already shown the first error.
            if (validateForm()) {
                final CharSequence firstName = firstNameField.getText();
                final CharSequence lastName = lastNameField.getText();
                final Editable email = emailField.getText();
                final CharSequence password = passwordField.getText();
                final CharSequence gender = genderField.getText();
                final CheckBox receiveEmail = (CheckBox) getView().findViewById(R.id.signup_receive_email);
                final boolean receiveMail = receiveEmail.isChecked();
                // The User comes from the parent fragment and is filled in place; submitSignup
                // reads its signup data afterwards, so these setters must run first.
                final User user = getUser();

                user.setLocation(getStravaApp().getLocation());
                user.setCredentials(email, password);
                user.setFirstname(firstName.toString());
                user.setLastname(lastName.toString());
                // The checkbox means "receive email", so the stored flag is its inverse: a checked
                // box gives opt-out false.
                user.setEmailOptOut(!receiveMail);
                // An empty gender field is stored as null rather than an empty string, since
                // gender is optional and is not validated.
                user.setGender(gender != null && gender.length() > 0 ? gender.toString() : null);

                submitSignup();
                // Tracked as soon as the request is started, before the service reports success or
                // failure.
                trackEvent(TrackingEvent.REGISTER_BY_EMAIL, com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "email",
                        PropertyKey.RECEIVE_NOTIFICATIONS, (receiveMail ? "yes" : "no")));
            }
        }
    }

	/**
	 * Returns whether or not the form is valid, showing an error for the
	 * first invalid field.
	 */
	private boolean validateForm() {
		// Checks run in a fixed order and stop at the first failure, so only one error shows at a
		// time: email, password length, confirmation, first name, then last name. Gender is not
		// checked.
		boolean valid = false;
		
    	// 1. retrieve the values from each field.
    	final CharSequence firstName = firstNameField.getText();
    	final CharSequence lastName = lastNameField.getText();
    	final CharSequence email = emailField.getText();
    	final CharSequence password = passwordField.getText();
    	final CharSequence passwordConfirm = passwordConfirmField.getText();
    	
    	// 2. evaluate conditions, set focus if necessary
    	if (email == null || email.length() == 0) {
    		showFieldError(R.string.signup_email_invalid_msg, emailField);
    	} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() ) {
    		// A non-empty value that fails the platform email pattern, such as one with no @, gets
    		// the same message as an empty one.
    		showFieldError(R.string.signup_email_invalid_msg, emailField);
    	} else if (password == null || password.length() < 5) {
    		// Passwords need at least 5 characters: "abcd" (4) fails and "abcde" (5) passes.
    		showFieldError(R.string.signup_password_too_short, passwordField);
    	} else if (passwordConfirm == null || !password.toString().equals(passwordConfirm.toString())) {
    		showFieldError(R.string.signup_passwords_dont_match, passwordConfirmField);
    		// Clears the confirmation so it must be retyped; the password field keeps its value.
    		passwordConfirmField.setText(null);
    	} else if (firstName == null || firstName.length() == 0) {
    		showFieldError(R.string.signup_first_name_invalid, firstNameField);
    	} else if (lastName == null || lastName.length() == 0) {
    		showFieldError(R.string.signup_last_name_invalid, lastNameField);
    	} else { 
    		// 3. if there weren't any evaluation errors, we're valid.
    		valid = true;
    	}
    	
    	return valid;
	}

	/** DialogInterface.OnClickListener */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The index is the position in the list from Gender.getDisplayStrings. The field stores
		// the display string, which onClick(View) later converts back to an index for
		// preselection.
		final Gender gender = Gender.getGenderByIndex(which);
		genderField.setText(gender.getDisplayString(getResources()));
		ActivityUtils.hideKeyboard(getActivity(), genderField);
	}

	/**
	 * Show a form field error that is blocking the form submission. 
	 * Displays a message in the dialog panel and shakes the relevant field.
	 * @param messageId		ID of the String resource describing the error
	 * @param field		View of the relevant field interface element requiring attention.
	 */
	protected void showFieldError(final int messageId, final View field) {
		dialogPanel.showError(R.string.signup_invalid_header, messageId);
		field.startAnimation(shakeAnimation);
		// Posted to the field's queue, so the runnable built with the field runs after the current
		// click handling finishes rather than inside it.
		field.post(new FocusViewRunnable(this, field));
	}
	
	/**
	 * The account is made and its token stored: fetches the athlete, then opens the home screen.
	 */
	void finishSignup() {
		refreshAthlete();
	}

	protected void submitSignup() {
		// Disables the form while the registration request is in flight.
		formView.setEnabled(false);
		
		// listen for the result, then start the auth service to register the user
		resultReceiver.setTarget(syncListener);
		final Intent intent = new Intent(getActivity(), AuthService.class);
		intent.putExtra("type", SignInMethod.REGISTER);
		intent.putExtra("data", getUser().getSignupData());
		intent.putExtra("receiver", resultReceiver);
		// The listener was attached before this call, so even a fast reply reaches syncListener.
		// Starting the service with the application context keeps it from being tied to this
		// activity instance.
		getActivity().getApplicationContext().startService(intent);
		// An indeterminate dialog with an empty title, stored in the parent's progressDialog
		// field.
		progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.please_wait), true);
	}
	
	/** OnItemSelectedListener for autocomplete input spinner */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int which, long id) {
		final TextView textView = (TextView) view;
		// Restyles the chosen row view with the TextField text appearance.
		textView.setTextAppearance(getActivity(), R.style.TextField);
	}

	/** OnItemSelectedListener for autocomplete input spinner */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) { }

	@Override
    public void onFocusChange(View v, boolean hasFocus) {
		// launch the gender dialog when the gender field gains focus, then
		// move focus back to the last name input
		if (hasFocus) {
			onClick(v);
			// Moving focus away also means a later return to the gender field fires a new focus
			// gain and reopens the dialog.
			lastNameField.requestFocus();
		}
	}

	/** OptionsMenu.onCreateOptionsMenu */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Added without an item id, so it reports the default id and falls into the non-home
		// branch of onOptionsItemSelected.
		menu.add(R.string.login).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// navigate up to the splash screen
			NavUtils.navigateUpTo(getActivity(), new Intent(getActivity(), SplashActivity.class));
		} else {
			// Any item other than Up, which here is the login item added above, switches to the
			// login screen.
			final Intent intent = new Intent(getActivity(), LoginActivity.class);
			// carry over the extras of the current intent
			intent.replaceExtras(getActivity().getIntent());
			// assign any partially-filled info for use in the new activity
			intent.putExtra("email", emailField.getText().toString());
			intent.putExtra("password", passwordField.getText().toString());
			startActivity(intent);
		}
		// Returning true marks every item as handled here.
		return true;
	}
}
