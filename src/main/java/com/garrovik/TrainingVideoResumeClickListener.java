/*
 * Dialog button handler that stores the resume offset carried by the given intent for the screen's
 * video. It then starts the player with request code 10001.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;

import com.garrovik.prefs.StravaPreference;

class TrainingVideoResumeClickListener implements DialogInterface.OnClickListener {
	final TrainingVideoDetailsActivity activity;
	private final Intent intent;
	
	TrainingVideoResumeClickListener(TrainingVideoDetailsActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	public void onClick(DialogInterface dialog, int arg1) {
		// set the resume offset
		Integer resumeOffset = intent.getIntExtra("com.garrovik.trainingVideos.resumeOffset", 0);
		// Only a positive offset is saved; 0 or a missing extra leaves the stored offset
		// unchanged.
		if (resumeOffset > 0) {
			StravaPreference.setResumeOffset(activity.trainingVideoId, resumeOffset);
		}
		
		// This new local intent shadows the field, so the player receives only the video id.
		Intent intent = new Intent(activity, TrainingVideoPlayerActivity.class);
		intent.putExtra("com.garrovik.trainingVideos.id", activity.trainingVideoId);
		
		activity.startActivityForResult(intent, 10001);
	}
}
