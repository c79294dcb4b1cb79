/*
 * Resume choice of the resume prompt: launches the prepared player intent as it is, leaving the
 * saved resume offset untouched, with request code 10001.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;

class TrainingVideoResumeConfirmListener implements DialogInterface.OnClickListener {
	
	final TrainingVideoResumeDialogClickListener parent;
	final Intent intent;
	
	TrainingVideoResumeConfirmListener(TrainingVideoResumeDialogClickListener parent, Intent intent) {
		this.parent = parent;
		this.intent = intent;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		parent.activity.startActivityForResult(intent, 10001);
	}
}
