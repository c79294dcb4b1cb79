/*
 * Handles the reply to giving a kudo. On success it reloads the kudos list. On error it reverses
 * the local update: it decrements the stored summary kudo count, lowers the displayed count by
 * one, restores the grey give button with its padding and enables kudos again.
 */
package com.garrovik;

import android.os.Bundle;

import com.garrovik.persistence.VoidResult;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

class KudoRevertCallback extends CommentsBaseCallback {
	KudoRevertCallback(CommentsActivity activity) {
		super(activity);
	}
	
	@Override
	protected void onError(Bundle errorData) {
		super.onError(errorData);
		activity.getStravaApp().getRepository().decrementActivitySummaryKudoCount(activity.rideId);
		// The count view's tag holds the current count as an Integer. Tag 5 becomes 4 and shows
		// the formatted number; tag 1 becomes 0 and shows the zero-kudos string instead.
		int kudosCount = (Integer)activity.kudosCountView.getTag() - 1;
		AppLog.verbose("CommentActivity", "Unable to put kudo, reverting to previous count (" + kudosCount + ")");
		if (kudosCount == 0) {
			activity.kudosCountView.setText(activity.getResources().getString(R.string.comments_zero_kudos));
		} else {
			activity.kudosCountView.setText(DateFormatter.formatNumber(kudosCount, 0));
		}
		activity.kudosCountView.setTag(kudosCount);
		activity.kudosGiveButton.setImageResource(R.drawable.activity_kudos_white);
		activity.kudosGiveButton.setBackgroundResource(R.drawable.strava_button_grey);
		activity.setPaddingDp(activity.kudosGiveButton, 12, 5, 12, 5);
		activity.setKudosEnabled(true);
	}
	
	@Override
	protected void onDataWithCacheFlag(VoidResult r, boolean cacheVersionUpToDate) {
		super.onDataWithCacheFlag(r, cacheVersionUpToDate);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.gateway.getKudos(activity.rideId, activity.kudosReceiver);
	}
}
