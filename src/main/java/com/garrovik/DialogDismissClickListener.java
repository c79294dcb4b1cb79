/*
 * Click handler that only closes the dialog it was given, so a button inside that dialog can close
 * it.
 */
package com.garrovik;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

	final TrainingVideoDetailsActivity activity;
	final Dialog dialog;
	DialogDismissClickListener(TrainingVideoDetailsActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
