/*
 * Action for deferring the rate-the-app prompt; its only effect is recording the defer tracking
 * event.
 */
package com.garrovik;

import com.garrovik.analytics.TrackingEvent;

class RateAppPromptDeferRunnable implements Runnable {
	final FeedActivity feedActivity;
	
	RateAppPromptDeferRunnable(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void run() {
		feedActivity.trackEvent(TrackingEvent.RATETHEAPP_PROMPT_DEFER);
	}
}
