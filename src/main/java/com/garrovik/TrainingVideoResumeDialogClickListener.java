/*
 * Button handler that asks whether to resume or restart the video. It builds one player intent
 * holding the video id and shares it with both buttons. Resume launches that intent unchanged,
 * while restart first resets the saved offset. The prompt can be cancelled, in which case nothing
 * is launched.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.garrovik.run.R;

class TrainingVideoResumeDialogClickListener implements View.OnClickListener {

	final TrainingVideoDetailsActivity activity;
	
	TrainingVideoResumeDialogClickListener(TrainingVideoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// set up the default intent for a normal play
		Intent intent = new Intent(activity, TrainingVideoPlayerActivity.class);
		intent.putExtra("com.garrovik.trainingVideos.id", activity.trainingVideoId);
		
		// show resume dialog
		new AlertDialog.Builder(activity)
		.setTitle(R.string.training_video_resume_label)
		.setMessage(R.string.training_video_resume_workout_message)
		.setCancelable(true)
		.setPositiveButton(R.string.training_video_resume_label, new TrainingVideoResumeConfirmListener(this, intent))
		.setNegativeButton(R.string.training_video_restart_label, new TrainingVideoRestartClickListener(this, intent))
		.show();
	}
	
}
