/*
 * Confirm handler used by confirmDiscard: it closes the confirmation alert, then dismisses the
 * save dialog through dismissDialog.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogDiscardListener implements DialogInterface.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogDiscardListener(SaveActivityDialog generic) {
		this.dialog = generic;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int arg1) {
		dialogInterface.dismiss();
		dialog.dismissDialog();
	}
}
