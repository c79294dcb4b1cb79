/*
 * Stores the picked type position, refreshes the save dialog's type-dependent UI, then closes the
 * picker.
 */
package com.garrovik;

import android.content.DialogInterface;

class SaveDialogTypeSelectListener implements DialogInterface.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogTypeSelectListener(SaveActivityDialog wrappedParent) {
		this.dialog = wrappedParent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes typeLabels and gearTypes alike, so 1 selects the second key and
		// refreshTypeUi then recomputes the gear kind.
		this.dialog.preferredTypeIndex = which;
		this.dialog.refreshTypeUi();
		//Close the dialog
		dialog.cancel();
	}
}
