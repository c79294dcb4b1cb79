/*
 * When playback reaches the end, logs it and finishes the player activity with RESULT_OK as its
 * outcome.
 */
package com.garrovik;

import android.app.Activity;
import android.media.MediaPlayer;

import com.garrovik.util.AppLog;

class TrainingVideoCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		AppLog.verbose(TAG, "completed video");
		// The OK outcome is recorded before finish() is called.
		activity.finishWithResult( Activity.RESULT_OK );
		activity.finish();
	}

	TrainingVideoCompletionListener(TrainingVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	final TrainingVideoPlayerActivity activity;
	private static final String TAG = "TrainingVideoPlayerActivity";
}
