/*
 * Handles the result of a login request. For result code 1 it reads the ApiResponse and sign-in
 * method from the bundle; on success it records an event and refreshes the athlete. On failure it
 * records an error, re-enables the form, shows an error chosen by the kind of failure, and
 * dismisses the progress dialog. Other result codes are ignored.
 */
package com.garrovik;

import android.content.res.Resources;
import android.os.Bundle;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ApiResponse;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.service.SignInMethod;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

class LoginResultListener implements ResultListener {
	final LoginFragment fragment;

	LoginResultListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(int resultCode, Bundle resultData) {
		AppLog.verbose("LoginFragment", resultCode + ":" + resultData);
		if (resultCode == 1) {
			ApiResponse result = (ApiResponse) resultData.getSerializable("result");
			SignInMethod type = (SignInMethod) resultData.getSerializable("type");
			if(result != null && result.isSuccessful()) {
				fragment.trackEvent(TrackingEvent.LOGIN_BY_EMAIL_SUCCESS);
				fragment.refreshAthlete();
			}
			else {
				fragment.trackEvent(TrackingEvent.LOGIN_ERROR);
				// Re-enabling the form lets the user try again after any failure.
				fragment.formView.setEnabled(true);

				// A missing response counts as a connection failure, and null is checked before
				// isConnectionFailure so that call never sees null.
				if(result == null || result.isConnectionFailure()) {
					fragment.dialogPanel.showError(R.string.login_credentials_failed_header, R.string.login_connection_failed);
				} else if(type == SignInMethod.FACEBOOK) {
					Resources resources = fragment.getActivity().getResources();
					String message = resources.getString(R.string.login_failed, StravaAsyncTask.getErrorMessage(result, resources));
					fragment.dialogPanel.showErrorMessage(R.string.login_credentials_failed_header, message);
				} else {
					// Any other failure is treated as bad credentials: the password field shakes
					// and a fixed message is shown.
					fragment.passwordField.startAnimation(fragment.shakeAnimation);
					fragment.dialogPanel.showError(R.string.login_credentials_failed_header, R.string.login_credentials_failed_msg);
				}

				try {
					fragment.progressDialog.dismiss();
				} catch(IllegalArgumentException e) {
					// Ignore a dialog that is no longer attached
				}
			}
		}
	}
}
