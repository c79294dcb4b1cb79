/*
 * Background task that posts a JSON body holding the email to the reset_password path under the
 * API base URI. It then shows a success panel or an error panel on the fragment.
 */
package com.garrovik;

import android.net.Uri;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.run.R;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class ResetPasswordTask extends StravaAsyncTask {
	private final String email;
	final LoginFragment fragment;

	public ResetPasswordTask(LoginFragment loginFragment, String email) {
		super(loginFragment.getActivity(), true, true);
		this.fragment = loginFragment;
		this.email = email;
	}

	@Override
	protected ApiResponse executeOperation() {
		// Stays null if building the JSON fails; then no request is sent and null is returned.
		ApiResponse result = null;
		JSONObject data = new JSONObject();
		try {
			data.put("email", email);
			Uri url = ApiUrls.baseUri().appendPath("reset_password").build();
			result = fragment.getStravaApp().getNetworkManager().post(url, data);
		}
		catch(JSONException e) {
			AppLog.error("StravaAsycTask", "Reset Password error", e);
		}
		return result;
	}

	@Override
	protected void onSuccess(ApiResponse result) {
		fragment.dialogPanel.showSuccess(R.string.login_reset_password_success_header, R.string.login_reset_password_success_message);
	}

	@Override
	protected void onError(ApiResponse error) {
		// A connection failure gets the connection message, and any other error is reported as a
		// bad request.
		int message = error.isConnectionFailure() ? R.string.login_connection_failed : R.string.login_reset_password_bad_request;
		fragment.dialogPanel.showErrorFor(R.string.login_reset_password_error_header, message, -1);
	}
}
