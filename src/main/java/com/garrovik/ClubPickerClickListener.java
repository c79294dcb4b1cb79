/*
 * Opens a single-choice list of the dialog's club options, with the none entry first, checking the
 * one equal to the current club text. A ClubPickerChoiceListener handles the pick.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

// click listener for the club picker button
class ClubPickerClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	ClubPickerClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		
		// A -1 index from indexOf leaves no item checked.
		new AlertDialog.Builder(dialog.context)
		.setTitle(R.string.segment_leaderboard_fragment_filter_options_club)
		.setSingleChoiceItems(dialog.clubOptions.toArray(new CharSequence[dialog.clubOptions.size()]), dialog.clubOptions.indexOf(dialog.clubText.getText()), new ClubPickerChoiceListener(this))
		.setCancelable(true)
		.create()
		.show();
	}
	
}
