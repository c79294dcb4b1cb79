/*
 * Opens a cancelable single-choice list of type labels with the current type checked, and forwards
 * the pick to the supplied listener, which in the save dialog is SaveDialogTypeSelectListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garrovik.run.R;

class SaveDialogTypePickerListener implements View.OnClickListener {
	final SaveActivityDialog dialog;
	final DialogInterface.OnClickListener choiceListener;
	
	SaveDialogTypePickerListener(SaveActivityDialog wrappedParent, DialogInterface.OnClickListener choiceListener) {
		this.dialog = wrappedParent;
		this.choiceListener = choiceListener;
	}
	
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this.dialog.getContext())
			.setTitle(R.string.new_ride_save_type)
			.setSingleChoiceItems(this.dialog.typeLabels, this.dialog.preferredTypeIndex, choiceListener)
			.setCancelable(true)
			.create()
			.show();
	}
}
