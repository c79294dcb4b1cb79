/*
 * Opens the home activity for the athlete whose id is stored as the clicked leaderboard row's tag;
 * a row without a tag only logs a warning.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.util.AppLog;

class LeaderboardRowClickListener implements View.OnClickListener {
	final LiveSegmentLeaderboardActivity activity;

	LeaderboardRowClickListener(LiveSegmentLeaderboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if(v.getTag() == null) {
			AppLog.warn("LiveSegmentLeaderboardActivity","No tag set on a row with a click listener");
		} else {
			// The tag must be an Integer; any other type throws ClassCastException here.
			int athleteId = (Integer)v.getTag();
			Intent intent = new Intent(activity, activity.getStravaApp().getHomeActivityClass());
			intent.putExtra("athleteId", athleteId);
			activity.startActivity(intent);
		}
	}
}
