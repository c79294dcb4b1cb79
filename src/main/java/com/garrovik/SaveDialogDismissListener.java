/*
 * Cancel handler used by confirmDiscard that closes only the confirmation alert, so the save
 * dialog stays open.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogDismissListener implements DialogInterface.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogDismissListener(SaveActivityDialog generic) {
		this.dialog = generic;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int arg1) {
		dialogInterface.dismiss();
	}
}
