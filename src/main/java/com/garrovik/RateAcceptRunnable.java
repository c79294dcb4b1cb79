package com.garrovik;

import android.content.ActivityNotFoundException;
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
		try {
			feedActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + feedActivity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			// No app on this device can open the store listing.
		}
	}
}
