/*
 * Handles the reset-password confirm dialog. The positive button records an event and starts a
 * ResetPasswordTask for the email field's current text, stored as the fragment's loginTask. The
 * dialog is dismissed whichever button is pressed.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.text.Editable;

import com.garrovik.analytics.TrackingEvent;

class ResetPasswordClickListener implements DialogInterface.OnClickListener {
	final LoginFragment fragment;

	ResetPasswordClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		// Positive
		case DialogInterface.BUTTON_POSITIVE:
			fragment.trackEvent(TrackingEvent.RESET_PASSWORD);
			Editable text = fragment.emailField.getText();
			fragment.loginTask = new ResetPasswordTask(fragment, text.toString());
			fragment.loginTask.execute();
			break;
			// Negative
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
		// Runs for every button, including any which value not matched above.
		dialog.dismiss();
	}
}
