/*
 * Once the player is prepared, hides the progress indicator and records the duration. It then
 * either starts playback or, for an RTSP stream with a saved resume offset, seeks to that offset
 * and leaves starting to a seek-complete listener.
 */
package com.garrovik;

import android.media.MediaPlayer;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

class TrainingVideoPreparedListener implements MediaPlayer.OnPreparedListener {
	TrainingVideoPreparedListener(TrainingVideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.setProgressVisible(false);
		activity.duration = mp.getDuration();

		int resumeOffset = StravaPreference.getResumeOffset(activity.videoId);
		// Other streams start right away, and the progress tracker adds the stored offset to their
		// positions as its base.
		if (resumeOffset > 0 && activity.isRtsp ) {
			AppLog.verbose(TAG, "device running less than Jelly Bean, need to seek manually...");
			mp.setOnSeekCompleteListener( new TrainingVideoSeekCompleteListener( this ));
			mp.seekTo(resumeOffset);
		} else {
			mp.start();
			// Progress tracking begins one second after playback starts; the seek path does the
			// same once its seek completes.
			activity.handler.postDelayed(activity.progressTracker, 1000);
			activity.playStartTime = ClockProvider.getClock().currentTimeMillis();
		}
	}

	final TrainingVideoPlayerActivity activity;

	private static final String TAG = "TrainingVideoPlayerActivity";
}
