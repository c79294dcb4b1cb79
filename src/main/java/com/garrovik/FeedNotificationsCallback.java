/*
 * Passes notification results to the feed's badge update, whether or not they come with a cache
 * flag; the flag itself is not used.
 */
package com.garrovik;

import com.garrovik.data.StravaNotifications;
import com.garrovik.persistence.GatewayResultHandler;

class FeedNotificationsCallback extends GatewayResultHandler<StravaNotifications> {
	final FeedActivity feedActivity;
	
	FeedNotificationsCallback(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	protected void onDataWithCacheFlag(StravaNotifications result, boolean cacheVersionUpToDate) {
		feedActivity.updateNotificationBadge(result);
	}

	@Override
	protected void onData(StravaNotifications result) {
		feedActivity.updateNotificationBadge(result);
	}
}
