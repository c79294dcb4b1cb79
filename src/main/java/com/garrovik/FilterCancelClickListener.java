/*
 * Closes the owning leaderboard filter dialog on click, without building a filter or notifying its
 * callback.
 */
package com.garrovik;

import android.view.View;

// cancel the filter picker dialog
class FilterCancelClickListener implements View.OnClickListener {
	
	final SegmentLeaderboardFilterDialog dialog;
	
	FilterCancelClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		dialog.dismiss();
	}
	
}
