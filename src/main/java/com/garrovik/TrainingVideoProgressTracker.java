/*
 * Runs repeatedly on the player activity's handler while the video plays. It credits small forward
 * steps of the playback position to watched time and periodically saves a resume offset. A save
 * happens when the regular interval has passed, or when a delay has passed since a large jump. The
 * saved value is the base offset fixed on the first run plus the current position, or zero when
 * the activity's range check fails. The tracker reschedules itself until the activity is
 * finishing.
 */
package com.garrovik;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

class TrainingVideoProgressTracker implements Runnable {
	TrainingVideoProgressTracker(TrainingVideoPlayerActivity activity) {
		this.activity = activity;
		baseOffset = BASE_OFFSET_NOT_SET;
		lastPosition = 0;
		lastSyncTime = 0;
		// Long.MAX_VALUE means no jump is pending, so the jump test in isSyncDue stays false.
		pendingJumpTime = Long.MAX_VALUE;
	}

	private boolean isSyncDue(long currentTime) {
		// Both tests subtract from currentTime rather than adding to the stored times, so a
		// pendingJumpTime of Long.MAX_VALUE cannot overflow and simply compares false.
		return lastSyncTime < currentTime - TrainingVideoPlayerActivity.RESUME_SAVE_INTERVAL
				|| pendingJumpTime < currentTime - TrainingVideoPlayerActivity.JUMP_SAVE_DELAY;
	}

	@Override
	public void run() {
		// the base offset is fixed on the first run: zero for RTSP streams, the stored resume offset otherwise
		if (baseOffset == BASE_OFFSET_NOT_SET) {
			if (activity.isRtsp) {
				baseOffset = 0;
			} else {
				// For non-RTSP streams the stored resume offset becomes the base added to every
				// position the view reports.
				baseOffset = StravaPreference.getResumeOffset(activity.videoId);
			}
			AppLog.verbose(TAG, "base offset set to " + baseOffset);
		}

		// track progress for auto resume
		int duration = activity.videoView.getDuration();
		// The position is sampled only while the video is playing and the last position is below
		// the duration.
		if (lastPosition < duration && activity.videoView.isPlaying()) {
			long currentTime = ClockProvider.getClock().currentTimeMillis();
			activity.position = activity.videoView.getCurrentPosition();

			int positionDelta = activity.position - lastPosition;

			// if this was a small positive progress, credit it
			if (positionDelta > 0 && positionDelta < TrainingVideoPlayerActivity.MAX_PROGRESS_STEP) {
				// Example: positions 10000 then 11000 give a delta of 1000, which is credited if
				// it is below MAX_PROGRESS_STEP. A backward seek gives a negative delta and is
				// ignored.
				activity.watchedTime += positionDelta;

			} else if (positionDelta >= TrainingVideoPlayerActivity.MAX_PROGRESS_STEP) {
				// A forward jump of at least MAX_PROGRESS_STEP is not credited; it marks a pending
				// jump, so the position is saved once JUMP_SAVE_DELAY has passed.
				pendingJumpTime = currentTime;
			}

			// write the current playback position if necessary
			if (isSyncDue(currentTime)) {
				// Example: base offset 30000 and position 5000 store 35000.
				int offset = baseOffset + activity.position;

				if (activity.isPositionInRange(baseOffset, offset)) {
					StravaPreference.setResumeOffset(activity.videoId, offset);
				} else {
					// An offset outside the activity's range resets the stored resume point to
					// zero.
					StravaPreference.setResumeOffset(activity.videoId, 0);
				}

				// After a save the pending jump is cleared and the interval restarts.
				pendingJumpTime = Long.MAX_VALUE;
				lastSyncTime = currentTime;
			}

			// lastPosition is updated on every sampled run, so each delta is taken between
			// consecutive samples.
			lastPosition = activity.position;
		}
		// Rescheduling stops once the activity is finishing; while paused the tracker keeps
		// running without sampling.
		if ( !activity.isFinishing() ) {
			activity.handler.postDelayed(this, TrainingVideoPlayerActivity.PROGRESS_UPDATE_INTERVAL);
		}
	}


	private static final String TAG = "TrainingVideoPlayerActivity";

	private static final int BASE_OFFSET_NOT_SET = -1;
	
	final TrainingVideoPlayerActivity activity;

	private int baseOffset;
	private int lastPosition;
	private long lastSyncTime;
	private long pendingJumpTime;
}
