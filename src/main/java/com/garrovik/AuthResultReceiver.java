/*
 * Listener for the auth service. Code 1 with a successful response parses the access token,
 * records whether it was a sign-up, and loads the athlete. Any other outcome at code 1 logs an
 * error event, enables the form again, shows the error and closes the progress dialog.
 */
package com.garrovik;

import android.content.res.Resources;
import android.os.Bundle;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ApiResponse;
import com.garrovik.data.AccessToken;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

/**
 * Result of the Facebook sign-in: on success the athlete is fetched and the home screen opens;
 * on failure the server's error is shown.
 */
class AuthResultReceiver implements ResultListener {
    final AuthFragment fragment;

    AuthResultReceiver(AuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // Every result code is logged along with its bundle.
        AppLog.verbose("AuthFragment", resultCode + ":" + resultData);
        // Only result code 1 carries the result; code 0 marks the start.
        if (resultCode == 1) {
            // A missing result falls through to the failure branch, where getErrorMessage receives
            // null.
            ApiResponse result = (ApiResponse) resultData.getSerializable("result");
            if (result != null && result.isSuccessful()) {
                // The response body is parsed as an AccessToken; only its sign-up flag is used
                // here.
                AccessToken token = GsonUtil.fromJson(result.getBody(), AccessToken.class);
                fragment.trackFacebookAuth(token.isSignUp());
                fragment.refreshAthlete();
            } else {
                fragment.trackEvent(TrackingEvent.LOGIN_ERROR);
                // The form is enabled again so the user can retry.
                fragment.formView.setEnabled(true);
                Resources resources = fragment.getActivity().getResources();
                String message = resources.getString(R.string.login_failed, StravaAsyncTask.getErrorMessage(result, resources));
                fragment.dialogPanel.showErrorMessage(R.string.login_credentials_failed_header, message);
                try {
                    // dismiss throws IllegalArgumentException if the dialog's window has already
                    // gone.
                    fragment.progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the dialog is no longer attached
                }
            }
        }
    }
}
