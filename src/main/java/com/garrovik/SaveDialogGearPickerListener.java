/*
 * Opens a cancelable single-choice list of bikes or shoes with the current choice checked, and
 * forwards the pick to the supplied listener, which in the save dialog is
 * SaveDialogGearSelectListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrovik.run.R;

class SaveDialogGearPickerListener implements View.OnClickListener {
	final SaveActivityDialog dialog;
	final DialogInterface.OnClickListener choiceListener;
	
	SaveDialogGearPickerListener(SaveActivityDialog wrappedParent, DialogInterface.OnClickListener choiceListener) {
		this.dialog = wrappedParent;
		this.choiceListener = choiceListener;
	}

	@Override
	public void onClick(View v) {
		// Only BIKES shows bikes; SHOES and OTHER both show the shoe labels and shoe index.
		boolean isBikes = this.dialog.gearKind == GearType.BIKES;
		new AlertDialog.Builder(this.dialog.getContext())
			.setTitle(isBikes ? R.string.new_ride_save_bikes : R.string.new_ride_save_shoes)
			.setSingleChoiceItems(isBikes ? this.dialog.bikeLabels : this.dialog.shoeLabels, 
					isBikes ? this.dialog.selectedBikeIndex : this.dialog.selectedShoeIndex, choiceListener)
			.setCancelable(true)
			.create()
			.show();
	}
}
