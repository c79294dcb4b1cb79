package com.garrovik;

import android.view.View;
import android.widget.AbsListView;

/**
 * One-shot scroll handler. On the first scroll state change it hides the view it was given, asks
 * the feed to clear its scroll listeners, and then runs the optional action.
 */
class FeedScrollListener implements AbsListView.OnScrollListener {
	final FeedActivity feedActivity;
	final View view;
	final Runnable onScrollRunnable;
	
	FeedScrollListener(FeedActivity feedActivity, View view, Runnable onScrollRunnable) {
		this.feedActivity = feedActivity;
		this.view = view;
		this.onScrollRunnable = onScrollRunnable;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// nothing
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// this.view is the stored view to hide; the parameter named view is the scrolling list.
		feedActivity.hideView(this.view);
		feedActivity.clearScrollListeners();
		if (onScrollRunnable != null) {
			onScrollRunnable.run();
		}
	}
}
