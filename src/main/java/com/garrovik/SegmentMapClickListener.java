/*
 * Opens MapActivity for the leaderboard's current segment, passing its id, activity type and a
 * live flag as intent extras.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class SegmentMapClickListener implements View.OnClickListener {
	final LiveSegmentLeaderboardActivity segmentActivity;
	final LiveSegmentLeaderboardActivity activity;

	SegmentMapClickListener(LiveSegmentLeaderboardActivity segmentActivity, LiveSegmentLeaderboardActivity activity) {
		this.segmentActivity = segmentActivity;
		this.activity = activity;
	}

	public void onClick(View v) {
		//pop the map on the screen
		Intent intent = new Intent(activity, MapActivity.class);
		// segment is read at click time, so it must already be loaded or this throws
		// NullPointerException.
		intent.putExtra("extra_segment_id", segmentActivity.segment.getId());
		intent.putExtra("extra_segment_type", segmentActivity.segment.getActivityType());
		intent.putExtra("extra_segment_live", true);
		segmentActivity.startActivity(intent);
	}
}
