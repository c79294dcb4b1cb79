/*
 * Restart choice of the resume prompt: resets the video's saved resume offset to 0, then launches
 * the prepared player intent with request code 10001.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;

import com.garrovik.prefs.StravaPreference;

class TrainingVideoRestartClickListener implements DialogInterface.OnClickListener {
	
	final TrainingVideoResumeDialogClickListener parent;
	final Intent intent;
	
	TrainingVideoRestartClickListener(TrainingVideoResumeDialogClickListener parent, Intent intent) {
		this.parent = parent;
		this.intent = intent;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		// reset the resume offset
		StravaPreference.setResumeOffset(parent.activity.trainingVideoId, 0);
		
		parent.activity.startActivityForResult(intent, 10001);
	}
}
