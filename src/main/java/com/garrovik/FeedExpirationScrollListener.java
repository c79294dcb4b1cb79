/*
 * Hides the feed's expiration notice when the list's scroll state changes, then asks the feed to
 * clear its scroll listeners.
 */
package com.garrovik;

import android.widget.AbsListView;

import com.garrovik.run.R;
import com.garrovik.util.ClockProvider;

class FeedExpirationScrollListener implements AbsListView.OnScrollListener {
	final FeedActivity feedActivity;
	
	FeedExpirationScrollListener(FeedActivity feedActivity) {
		this.feedActivity = feedActivity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// nothing
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrolling hides the expiration notice, except within two seconds of it being shown
		if (feedActivity.expirationNoticeTime < 0 || ClockProvider.getClock().elapsedRealtime() - feedActivity.expirationNoticeTime > 2000) {
			feedActivity.hideView(feedActivity.findViewById(R.id.feed_expiration));
			feedActivity.clearScrollListeners();
		}
	}
}
