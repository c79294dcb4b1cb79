/*
 * Broadcast receiver that calls the feed activity's onDone on any broadcast; the intent's contents
 * are not read.
 */
package com.garrovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FeedRefreshReceiver extends BroadcastReceiver {
	final FeedActivity feedActivity;
	
	FeedRefreshReceiver(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		feedActivity.onDone();
	}
}
