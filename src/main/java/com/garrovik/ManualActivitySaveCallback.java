/*
 * Handles the result of the manual-activity dialog. On confirm it copies the dialog's fields into
 * a new unsynced activity, marks it manual and tags it with the video view id. It then ends the
 * activity and saves it to the local database through the gateway. If sharing was chosen it
 * records a share event, and finally it opens the activity tab. On cancel it only closes the
 * dialog.
 */
package com.garrovik;

import android.os.Bundle;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

class ManualActivitySaveCallback implements DialogItemListener {

	final ManualActivitySaveClickListener listener;
	
	ManualActivitySaveCallback(ManualActivitySaveClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onItemSelected(SaveActivityDialog data) {
		// Safe only because this callback is registered with a ManualActivityDialog.
		ManualActivityDialog manualData = (ManualActivityDialog)data;
		
		UnsyncedActivity activity = new UnsyncedActivity();
		activity.setName(manualData.getName());
		activity.setType(manualData.getTypeKey());
		activity.setGear(manualData.getSelectedGearId());
		activity.setIsPrivate(manualData.isPrivate());
		activity.setShouldFacebookShare(manualData.isFacebookShare());
		activity.setStartTimestamp(manualData.getStartTimestamp());
		activity.setElapsedTime(manualData.getElapsedTime());
		activity.setDistance(manualData.getDistance());
		activity.setIsManualActivity(true);
		activity.setVideoViewId(listener.videoViewId);
		// end() runs only after every field is set and just before the save, so the stored record
		// carries all of them.
		activity.end();
		
		listener.activity.getStravaApp().getGateway().saveUnsyncedActivityToDB(activity);
		
		if (manualData.isFacebookShare()) {
			AnalyticsManager.trackEventWithProperties(TrackingEvent.SHARE_ACTIVITY, ImmutableMap.of(PropertyKey.SOURCE, "save"));
		}
		
		// open the activity list
		Bundle extras = new Bundle();
		// Flag read by the activity tab so that it shows the user's own activities.
		extras.putBoolean("showUsersActivities", true);
		NavigationUtils.launchTabWithExtras(NavTab.ACTIVITY, listener.activity.getStravaApp(), listener.activity, extras);
	}

	@Override
	public void onItemDeselected(SaveActivityDialog data) {
		// Cancelling saves nothing; the dialog is only dismissed.
		data.dismiss();
	}
	
}
