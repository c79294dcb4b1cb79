/*
 * Writes the club name picked in the picker's list into the filter dialog's club text, refreshes
 * its summary, then closes the list.
 */
package com.garrovik;

import android.content.DialogInterface;

// choice listener for the club picker
class ClubPickerChoiceListener implements DialogInterface.OnClickListener {
	
	final ClubPickerClickListener clubPicker;
	
	ClubPickerChoiceListener(ClubPickerClickListener clubPicker) {
		this.clubPicker = clubPicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		clubPicker.dialog.clubText.setText(clubPicker.dialog.clubOptions.get(which));
		clubPicker.dialog.updateSubheader();
		dialog.dismiss();
	}
	
}
