/*
 * Handles the signup request's result for SignupFragment. Only result code 1 is acted on, and
 * every code is logged. For code 1 it reads the ApiResponse stored under "result". A failed
 * response is reported in the fragment's dialog panel. A successful one is tracked and signup is
 * finished.
 */
package com.garrovik;

import android.content.res.Resources;
import android.os.Bundle;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.api.ApiResponse;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.StravaAsyncTask;
import com.garrovik.util.AppLog;

class SignupResultListener implements ResultListener {
    final SignupFragment signupFragment;

    SignupResultListener(SignupFragment signupFragment) {
        this.signupFragment = signupFragment;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        AppLog.verbose("SignupFragment", resultCode + ":" + resultData);
        if (resultCode == 1) {
            ApiResponse apiResponse = (ApiResponse) resultData.getSerializable("result");
            // A null response is treated as a failure too. The message embeds the error text for
            // that response inside the signup failed string.
            if (apiResponse == null || !apiResponse.isSuccessful()) {
                this.signupFragment.trackEvent(TrackingEvent.REGISTER_ERROR);
                Resources res = this.signupFragment.getActivity().getResources();
                String errorMessage = res.getString(R.string.signup_failed, StravaAsyncTask.getErrorMessage(apiResponse, res));
                this.signupFragment.dialogPanel.showErrorMessage(R.string.login_credentials_failed_header, errorMessage);
                try {
                    this.signupFragment.progressDialog.dismiss();
                    return;
                } catch (IllegalArgumentException e) {
                    return;
                }
            }
            this.signupFragment.trackEvent(TrackingEvent.REGISTER_BY_EMAIL_SUCCESS);
            this.signupFragment.finishSignup();
        }
    }
}
