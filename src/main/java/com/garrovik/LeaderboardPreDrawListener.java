package com.garrovik;

import android.view.ViewTreeObserver;

class LeaderboardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final LiveSegmentLeaderboardActivity activity;

	LeaderboardPreDrawListener(LiveSegmentLeaderboardActivity activity) {
		this.activity = activity;
	}

	// Draw the map overlay once the layout has been created so that dimensions are correct
	public boolean onPreDraw() {
		activity.drawRouteOnMap();
		// Returning true lets the draw go ahead; the route is redrawn before every draw while this
		// listener stays registered.
		return true;
	}
}
