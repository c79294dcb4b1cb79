package com.garrovik;

import android.content.Intent;
import android.net.Uri;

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
		feedActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + feedActivity.getPackageName())));
	}
}
