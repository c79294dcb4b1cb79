/*
 * Runs when the private-activity notice is cancelled: it unchecks private and re-enables the
 * Facebook box, the same as its negative button.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogPrivateCancelListener implements DialogInterface.OnCancelListener {
	final SaveDialogPrivateToggleListener owner;

	SaveDialogPrivateCancelListener(SaveDialogPrivateToggleListener wrappedOwner) {
		this.owner = wrappedOwner;
	}

	@Override
	public void onCancel(DialogInterface dlg) {
	    owner.dialog.privateCheckBox.setChecked(false);
        owner.dialog.facebookCheckBox.setEnabled(true);
	}
}
