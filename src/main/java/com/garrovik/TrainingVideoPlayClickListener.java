/*
 * Play button handler: opens the video player for the screen's video id with request code 10001,
 * so the details screen receives the player's result.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class TrainingVideoPlayClickListener implements View.OnClickListener {
	
	final TrainingVideoDetailsActivity activity;
	TrainingVideoPlayClickListener(TrainingVideoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, TrainingVideoPlayerActivity.class);
		intent.putExtra("com.garrovik.trainingVideos.id", activity.trainingVideoId);
		activity.startActivityForResult(intent, 10001);
	}
	
}
