package com.garrovik;

import com.garrovik.util.ActivityUtils;

/**
 * Updates the user's rating prompt state, then opens this app's store listing.
 */
class RateAcceptRunnable implements Runnable {
	final FeedActivity feedActivity;
	
	RateAcceptRunnable(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void run() {
		feedActivity.getStravaApp().getUser().promptToRateOrRate();
		ActivityUtils.openStoreListing(feedActivity, feedActivity.getPackageName());
	}
}
