/*
 * Opens a single-choice list of the dialog's time options, checking the one equal to the current
 * time text. The pick goes to a TimePickerChoiceListener.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

// click listener for the time picker button
class TimePickerClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	TimePickerClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View view) {
		
		// indexOf returns -1 on no match, leaving nothing checked.
		new AlertDialog.Builder(dialog.context)
		.setTitle(R.string.segment_leaderboard_fragment_filter_options_time)
		.setSingleChoiceItems(dialog.timeOptions.toArray(new CharSequence[dialog.timeOptions.size()]), dialog.timeOptions.indexOf(dialog.timeText.getText()), new TimePickerChoiceListener(this))
		.setCancelable(true)
		.create()
		.show();
	}
	
}
