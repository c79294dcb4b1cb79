/*
 * Negative-button handler for the discard confirmation that closes only that alert and leaves the
 * save dialog open.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogDiscardCancelListener implements DialogInterface.OnClickListener {
	final SaveDialogDiscardClickListener owner;

	SaveDialogDiscardCancelListener(SaveDialogDiscardClickListener wrappedOwner) {
		this.owner = wrappedOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
