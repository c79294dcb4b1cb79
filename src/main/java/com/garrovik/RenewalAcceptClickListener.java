/*
 * Accept button on the premium renewal notice. It opens PremiumActivity, dismisses the expiration
 * notice on the feed, and tracks the accept with source "renew". startActivity returns at once, so
 * the notice is dismissed straight away.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class RenewalAcceptClickListener implements View.OnClickListener {
	final FeedActivity feedActivity;
	
	RenewalAcceptClickListener(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(feedActivity, PremiumActivity.class);
		feedActivity.startActivity(intent);
		feedActivity.dismissExpirationNotice();
		feedActivity.trackEvent(TrackingEvent.RENEWAL_ACCEPT_BUTTON, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "renew"));
	}
}
