/*
 * Click handler that runs an optional action, skipping it when null, and then hides the view given
 * at construction rather than the view that was clicked.
 */
package com.garrovik;

import android.view.View;

class FeedHideOnClickListener implements View.OnClickListener {
	final FeedActivity feedActivity;
	final Runnable onClickRunnable;
	final View view;
	
	FeedHideOnClickListener(FeedActivity feedActivity, Runnable onClickRunnable, View view) {
		this.feedActivity = feedActivity;
		this.onClickRunnable = onClickRunnable;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		if (onClickRunnable != null) {
			onClickRunnable.run();
		}
		feedActivity.hideView(view);
	}
}
