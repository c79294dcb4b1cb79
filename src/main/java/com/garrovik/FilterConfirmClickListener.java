package com.garrovik;

import android.view.View;

// confirm the filter and pass the result to the listener
class FilterConfirmClickListener implements View.OnClickListener {
	
	final SegmentLeaderboardFilterDialog dialog;

	FilterConfirmClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		// The filter is built and handed to the listener before the dialog closes.
		dialog.listener.onFilterSelected(dialog.buildFilter());
		dialog.dismiss();
	}
	
}
