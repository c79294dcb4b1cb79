/*
 * Negative button of the private-activity notice. It unchecks private and re-enables Facebook, but
 * leaves Facebook unchecked if the toggle had cleared it.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogPrivateNegativeListener implements DialogInterface.OnClickListener {
	final SaveDialogPrivateToggleListener owner;

	SaveDialogPrivateNegativeListener(SaveDialogPrivateToggleListener wrappedOwner) {
		this.owner = wrappedOwner;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		owner.dialog.privateCheckBox.setChecked(false);
        owner.dialog.facebookCheckBox.setEnabled(true);
	}
}
