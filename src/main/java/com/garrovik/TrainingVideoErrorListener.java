/*
 * Handles a playback error by finishing the player activity. It reports OK when the failure
 * happened close to the end and CANCELED otherwise, logging the error codes and position only in
 * the second case.
 */
package com.garrovik;

import android.app.Activity;
import android.media.MediaPlayer;

import com.garrovik.util.AppLog;

class TrainingVideoErrorListener implements MediaPlayer.OnErrorListener {
	TrainingVideoErrorListener(TrainingVideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// if we encountered an error within a minute of the end assume the video completed.  this is lame.
		if (activity.duration - activity.position < 60000) {
			// Example: duration 600000 ms and position 550000 ms leave a gap of 50000, which is
			// under 60000, so the video counts as completed.
			activity.finishWithResult( Activity.RESULT_OK );
		} else {
			AppLog.verbose(TAG, "playback encountered an error: "+describeError(what)+": "+describeError(extra));
			AppLog.verbose(TAG, "duration="+ activity.duration + ", position="+ activity.position );
			// Only the failure path removes the pending progress-tracker callback before
			// finishing.
			activity.handler.removeCallbacks(activity.progressTracker);
			activity.finishWithResult( Activity.RESULT_CANCELED );
		}
		
		activity.finish();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}
	
	/**
	 * Only MEDIA_ERROR_SERVER_DIED gets a description; every other code, including the extra code,
	 * reads "unknown error".
	 */
	private String describeError( int code ) {
		switch( code ) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			return "streaming server died";
		}
		
		return "unknown error";
	}
	
	final TrainingVideoPlayerActivity activity;
	
	private static final String TAG = "TrainingVideoPlayerActivity";
}
