/*
 * Writes the weight range picked in the picker's list into the filter dialog's weight text,
 * refreshes its summary, then closes the list.
 */
package com.garrovik;

import android.content.DialogInterface;

// choice listener for the weight category picker
class WeightPickerChoiceListener implements DialogInterface.OnClickListener {
	
	final WeightPickerClickListener weightPicker;
	
	WeightPickerChoiceListener(WeightPickerClickListener weightPicker) {
		this.weightPicker = weightPicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		weightPicker.dialog.weightText.setText(weightPicker.dialog.weightOptions.get(which));
		weightPicker.dialog.updateSubheader();
		dialog.dismiss();
	}
	
}
