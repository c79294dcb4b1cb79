/*
 * Applies the age option picked in the picker's list to the filter dialog's age text, refreshes
 * its summary, then closes the list.
 */
package com.garrovik;

import android.content.DialogInterface;

// choice listener for the age category picker
class AgePickerChoiceListener implements DialogInterface.OnClickListener {
	
	final AgePickerClickListener agePicker;
	
	AgePickerChoiceListener(AgePickerClickListener agePicker) {
		this.agePicker = agePicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		agePicker.dialog.ageText.setText(agePicker.dialog.ageOptions.get(which));
		agePicker.dialog.updateSubheader();
		dialog.dismiss();
	}
	
}
