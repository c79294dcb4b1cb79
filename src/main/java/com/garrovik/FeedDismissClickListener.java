/*
 * Click handler that runs an optional action first, skipping it when null, and then dismisses the
 * feed prompt.
 */
package com.garrovik;

import android.view.View;

class FeedDismissClickListener implements View.OnClickListener {
	final FeedActivity feedActivity;
	final Runnable onClickRunnable;
	
	FeedDismissClickListener(FeedActivity feedActivity, Runnable onClickRunnable) {
		this.feedActivity = feedActivity;
		this.onClickRunnable = onClickRunnable;
	}
	
	@Override
	public void onClick(View v) {
		if (onClickRunnable != null) {
			onClickRunnable.run();
		}
		feedActivity.dismissFeedPrompt();
	}
}
