/*
 * Closes the picker list first, then writes the gender option at the chosen index into the filter
 * dialog's gender text and refreshes its summary.
 */
package com.garrovik;

import android.content.DialogInterface;

// choice listener for the gender picker dialog
class GenderPickerChoiceListener implements DialogInterface.OnClickListener {
	
	final GenderPickerClickListener genderPicker;
	
	GenderPickerChoiceListener(GenderPickerClickListener genderPicker) {
		this.genderPicker = genderPicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		genderPicker.dialog.genderText.setText(genderPicker.dialog.genderOptions.get(which));
		genderPicker.dialog.updateSubheader();
	}
	
}
