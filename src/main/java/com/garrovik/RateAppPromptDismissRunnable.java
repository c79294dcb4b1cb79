/*
 * Action for dismissing the rate-the-app prompt: it calls the user's promptToRateOrRate, then
 * records the dismiss tracking event.
 */
package com.garrovik;

import com.garrovik.analytics.TrackingEvent;

class RateAppPromptDismissRunnable implements Runnable {
	final FeedActivity feedActivity;
	
	RateAppPromptDismissRunnable(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void run() {
		feedActivity.getStravaApp().getUser().promptToRateOrRate();
		feedActivity.trackEvent(TrackingEvent.RATETHEAPP_PROMPT_DISMISS);
	}
}
