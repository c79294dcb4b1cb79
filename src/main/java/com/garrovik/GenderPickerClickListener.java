/*
 * Opens a single-choice gender list built from genderOptions, checking the entry equal to the
 * current gender text. The pick goes to a GenderPickerChoiceListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

// click listener for the gender picker button
class GenderPickerClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	GenderPickerClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		// No match from indexOf gives -1, so nothing is checked.
		new AlertDialog.Builder(dialog.context)
		.setTitle(R.string.profile_edit_select_gender)
		.setSingleChoiceItems(
				dialog.genderOptions.toArray(new CharSequence[3]),
				dialog.genderOptions.indexOf(dialog.genderText.getText()),
				new GenderPickerChoiceListener(this))
		.setCancelable(true)
		.create()
		.show();
	}
}
