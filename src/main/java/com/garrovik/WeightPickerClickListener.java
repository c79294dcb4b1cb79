/*
 * Opens a single-choice list of the dialog's weight ranges, standard or metric as the dialog chose
 * them, checking the one equal to the current weight text. Picks go to a
 * WeightPickerChoiceListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

// click listener for the weight category picker button
class WeightPickerClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	WeightPickerClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		
		// A -1 from indexOf leaves no item checked.
		new AlertDialog.Builder(dialog.context)
		.setTitle(R.string.segment_leaderboard_fragment_filter_options_weight)
		.setSingleChoiceItems(dialog.weightOptions.toArray(new CharSequence[dialog.weightOptions.size()]), dialog.weightOptions.indexOf(dialog.weightText.getText()), new WeightPickerChoiceListener(this))
		.setCancelable(true)
		.create()
		.show();
	}
	
}
