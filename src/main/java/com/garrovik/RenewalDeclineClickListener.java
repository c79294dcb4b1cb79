/*
 * Decline button on the renewal notice: it tracks the decline, stores the dismissal time on the
 * user and hides the notice view passed in.
 */
package com.garrovik;

import android.view.View;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.util.ClockProvider;

class RenewalDeclineClickListener implements View.OnClickListener {
	final FeedActivity feedActivity;
	final View view;
	
	RenewalDeclineClickListener(FeedActivity feedActivity, View view) {
		this.feedActivity = feedActivity;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		feedActivity.trackEvent(TrackingEvent.RENEWAL_DECLINE_BUTTON);
		// Stored in whole seconds by integer division; for example, 12,345 ms becomes 12.
		feedActivity.getStravaApp().getUser().setDismissedPremiumExpirationNoticeDateInSeconds(ClockProvider.getClock().currentTimeMillis() / 1000L);
		feedActivity.hideView(view);
	}
}
