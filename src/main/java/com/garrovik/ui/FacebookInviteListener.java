/*
 * Handles the result of a Facebook invite web dialog started from a FacebookFriendInviteButton. An
 * invite that completes with a non-empty result bundle marks the friend's Facebook id as invited
 * in preferences and tracks an INVITE_ATHLETE event with method facebook. Errors other than
 * cancellation log a warning and show a network error on the button's dialog panel, passing 3500
 * as its last argument.
 */
package com.garrovik.ui;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.widget.WebDialog;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;

class FacebookInviteListener implements WebDialog.OnCompleteListener {
	final FacebookFriendInviteButton button;

	FacebookInviteListener(FacebookFriendInviteButton button) {
		this.button = button;
	}
	
	@Override
	public void onComplete(Bundle bundle, FacebookException exception) {
		if (exception == null) {
			if (bundle != null && !bundle.isEmpty()) {
				StravaPreference.markFbInvite(button.friend.getFacebookId());
				
				AnalyticsManager.trackEventWithProperties(TrackingEvent.INVITE_ATHLETE,
						com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "facebook"));
			}
		} else if (exception instanceof FacebookOperationCanceledException ||
					(exception instanceof FacebookServiceException &&
					 	((FacebookServiceException)exception).getRequestError().getRequestStatusCode() == -1) )
		{
			// Cancellation, whether it comes as FacebookOperationCanceledException or as a
			// FacebookServiceException whose request status code is -1, is only logged verbosely
			// and shows the user no error.
			AppLog.verbose("FacebookFriendInviteButton", "user canceled share request");
		} else {
			AppLog.warn("FacebookFriendInviteButton", "Encountered Facebook error:", exception);
			button.dialogPanel.showErrorFor(R.string.error_network_error_title, R.string.error_try_later_message, 3500);
		}
		
		// Runs after every outcome, including a null exception with an empty bundle, where nothing
		// is recorded.
		button.updateButton();
	}
}
