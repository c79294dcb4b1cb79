/*
 * Stores the picked gear position in the index that matches the dialog's gear kind, refreshes the
 * gear label, then closes the picker.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogGearSelectListener implements DialogInterface.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogGearSelectListener(SaveActivityDialog wrappedParent) {
		this.dialog = wrappedParent;
	}
	
	@Override
	public void onClick(DialogInterface d, int which) {
		// For OTHER nothing is stored, but the label refresh and close still happen.
		switch (this.dialog.gearKind) {
			case BIKES: this.dialog.selectedBikeIndex = which; break;
			case SHOES: this.dialog.selectedShoeIndex = which; break;
		}
		SaveActivityDialog.updateGearLabel(this.dialog);
		//Close the dialog
		d.cancel();
	}
}
