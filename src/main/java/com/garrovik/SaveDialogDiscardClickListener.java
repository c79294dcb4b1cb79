/*
 * Discard button handler that asks for confirmation first, taking its message and button text from
 * the save dialog so they match new or existing activities.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

class SaveDialogDiscardClickListener implements View.OnClickListener {
	final SaveActivityDialog dialog;

	SaveDialogDiscardClickListener(SaveActivityDialog wrappedParent) {
		this.dialog = wrappedParent;
	}
	
	@Override
	public void onClick(View v) {
		SaveActivityDialog outerDialog = this.dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.dialog.getContext());
		// The alert is not cancelable, so the user must choose. The positive button goes to
		// ConfirmClickListener with the save dialog; the negative button only closes this alert.
		builder.setMessage(this.dialog.getDiscardMessageId())
			.setCancelable(false)
			.setPositiveButton(
					this.dialog.getDiscardButtonText(), 
					new ConfirmClickListener(this, outerDialog)
			)
			.setNegativeButton(
					R.string.save_activity_dialog_cancel_button,
					new SaveDialogDiscardCancelListener(this)
			);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
