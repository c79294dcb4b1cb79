/*
 * Opens a single-choice list of the filter dialog's age options, titled for age, with the option
 * equal to the current age text checked. Choices go to an AgePickerChoiceListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

// click listener for the age category picker button
class AgePickerClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	AgePickerClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		
		// indexOf gives -1 when no option matches, so nothing is checked.
		new AlertDialog.Builder(dialog.context)
		.setTitle(R.string.segment_leaderboard_fragment_filter_options_age)
		.setSingleChoiceItems(dialog.ageOptions.toArray(new CharSequence[dialog.ageOptions.size()]), dialog.ageOptions.indexOf(dialog.ageText.getText()), new AgePickerChoiceListener(this))
		.setCancelable(true)
		.create()
		.show();
	}
	
}
