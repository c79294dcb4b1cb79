/*
 * Writes the time option picked in the picker's list into the filter dialog's time text, refreshes
 * its summary, then closes the list.
 */
package com.garrovik;

import android.content.DialogInterface;

// choice listener for the time picker
class TimePickerChoiceListener implements DialogInterface.OnClickListener {
	
	final TimePickerClickListener timePicker;
	
	TimePickerChoiceListener(TimePickerClickListener timePicker) {
		this.timePicker = timePicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		timePicker.dialog.timeText.setText(timePicker.dialog.timeOptions.get(which));
		timePicker.dialog.updateSubheader();
		dialog.dismiss();
	}
	
}
