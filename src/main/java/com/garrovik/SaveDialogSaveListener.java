/*
 * Save button handler that hands the dialog to the callback's onItemSelected so it can read the
 * chosen values, then dismisses; with a null callback it only dismisses.
 */
package com.garrovik;

import android.view.View;

class SaveDialogSaveListener implements View.OnClickListener {
	final SaveActivityDialog dialog;
	
	SaveDialogSaveListener(SaveActivityDialog genericWrapperOrSomethingLikeThat) {
		dialog = genericWrapperOrSomethingLikeThat;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.saveCallback != null) {
			dialog.saveCallback.onItemSelected(dialog);
		}
		dialog.dismissDialog();
	}	
}
