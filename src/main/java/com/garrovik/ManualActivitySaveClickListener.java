/*
 * Click handler that turns a finished video session into a manual activity. It resets the video's
 * stored resume offset to 0 and refreshes the details screen. It then shows a manual-activity
 * dialog prefilled from the video and the given start time and elapsed time, and closes the dialog
 * it was clicked from.
 */
package com.garrovik;

import android.app.Dialog;
import android.view.View;

import com.garrovik.prefs.StravaPreference;

class ManualActivitySaveClickListener implements View.OnClickListener {

	final TrainingVideoDetailsActivity activity;
	final int videoViewId;
	final long startTimestamp;
	final long elapsedTime;
	final Dialog dialog;
	
	ManualActivitySaveClickListener(TrainingVideoDetailsActivity activity, int videoViewId, long startTimestamp,
			long elapsedTime, Dialog dialog) {
		this.activity = activity;
		this.videoViewId = videoViewId;
		this.startTimestamp = startTimestamp;
		this.elapsedTime = elapsedTime;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// clear the resume offset time
		StravaPreference.setResumeOffset(activity.trainingVideoId, 0);
		activity.updateViews();
		
		ManualActivityDialog manualData = new ManualActivityDialog(activity, new ManualActivitySaveCallback(this));
		manualData.setupFromVideo(activity.trainingVideo, startTimestamp, elapsedTime);
		manualData.show();
		
		dialog.dismiss();
	}
	
}
