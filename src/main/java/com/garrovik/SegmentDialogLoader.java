package com.garrovik;

import android.os.Bundle;

import com.garrovik.data.Segment;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;

/**
 * Loads the segment and keeps its own loading flag, which updateProgressIndicator reads alongside
 * the leaderboard flag.
 */
class SegmentDialogLoader extends DialogGatewayListener<Segment> {
	final LiveSegmentLeaderboardActivity activity;

	SegmentDialogLoader(LiveSegmentLeaderboardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected DialogPanel getDialogPanel() {
		return (DialogPanel)activity.findViewById(R.id.dialog_panel);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Indicate that the segment is loading from the server (progress bar indefinite)
		activity.segmentLoaded = false;
	}

	@Override
	protected void onError(Bundle e) {
		super.onError(e);
		// An error also ends loading, so the progress indicator does not keep spinning.
		activity.segmentLoaded = true;
		activity.updateProgressIndicator();
	}

	@Override
	protected void onDataWithCacheFlag(Segment response, boolean fromPersistence) {
		super.onDataWithCacheFlag(response, fromPersistence);
		// Update the activity
		activity.segment = response;

		// Update the activity with segment data
		activity.updateSegmentViews();

		// Indicate that the segment is no longer loading from the server
		activity.segmentLoaded = true;
		// The flag is set only after the segment views are updated.
		activity.updateProgressIndicator();
	}
}
