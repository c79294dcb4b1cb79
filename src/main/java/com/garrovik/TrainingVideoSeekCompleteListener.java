/*
 * Completes the resume-seek path. When the seek finishes it starts playback, unregisters itself,
 * schedules the progress tracker one second later and records the play start time, reaching the
 * activity through the prepared listener.
 */
package com.garrovik;

import android.media.MediaPlayer;

import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

class TrainingVideoSeekCompleteListener implements
		MediaPlayer.OnSeekCompleteListener {

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		AppLog.verbose(TAG, "seek complete, starting player");
		mp.start();
		// Once unregistered, later seeks on this player do not restart playback or schedule
		// another tracker run.
		mp.setOnSeekCompleteListener(null);
		parent.activity.handler.postDelayed(parent.activity.progressTracker, 1000);
		parent.activity.playStartTime = ClockProvider.getClock().currentTimeMillis();
	}

	TrainingVideoSeekCompleteListener(TrainingVideoPreparedListener parent) {
		this.parent = parent;
	}
	
	private final TrainingVideoPreparedListener parent;
	private static final String TAG = "TrainingVideoPlayerActivity";
}
