package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.google.common.base.Strings;

// allow the athlete to update their profile info if necessary
class NeedInfoClickListener implements View.OnClickListener {

	final SegmentLeaderboardFilterDialog dialog;
	
	NeedInfoClickListener(SegmentLeaderboardFilterDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Attached only when the athlete is non-null, so getDateofbirth is reached on a real athlete.
	 */
	public void onClick(View view) {
		
		// profile field to focus: 4 when the birthday is missing, otherwise 1
		int focus = Strings.isNullOrEmpty(dialog.athlete.getDateofbirth()) ? 4 : 1;
		
		// The filter dialog is not dismissed when the profile editor opens.
		Intent intent = new Intent(dialog.context, ProfileEditActivity.class);
		intent.putExtra("profileFieldFocus", focus);
		dialog.context.startActivity(intent);
	};
	
}
