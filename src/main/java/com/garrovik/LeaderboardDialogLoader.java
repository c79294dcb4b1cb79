package com.garrovik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.data.SegmentLeaderboard.Entry;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.DateFormatter;

/**
 * Fills the results layout with one row per entry, then marks the leaderboard as loaded.
 */
class LeaderboardDialogLoader extends DialogGatewayListener<SegmentLeaderboard> {
	final LiveSegmentLeaderboardActivity activity;

	LeaderboardDialogLoader(LiveSegmentLeaderboardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected DialogPanel getDialogPanel() {
		return (DialogPanel)activity.findViewById(R.id.dialog_panel);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Indicate that the leaderboard is loading from the server (progress bar indefinite)
		activity.leaderboardLoaded = false;
	}

	@Override
	protected void onError(Bundle e) {
		super.onError(e);
		activity.leaderboardLoaded = true;
		activity.updateProgressIndicator();
	}

	@Override
	protected void onDataWithCacheFlag(SegmentLeaderboard response, boolean fromPersistence) {
		super.onDataWithCacheFlag(response, fromPersistence);
		// Update the activity with leaderboard data
		ViewGroup leaderboardLayout = (ViewGroup)activity.findViewById(R.id.live_segment_leaderboard_results_layout);
		// Old rows are removed first, so a repeated load replaces rows instead of appending them.
		leaderboardLayout.removeAllViews();
		LayoutInflater inflater = activity.getLayoutInflater();

		// Set the header to indicate how many leaders to place
		TextView leaderHeader = (TextView)activity.findViewById(R.id.live_segment_leaderboard_leader_header_textview);
		// The entry count picks the plural form and is also the format argument.
		leaderHeader.setText(activity.getResources().getQuantityString(R.plurals.live_segments_leaderboard_header, response.getEntries().length, response.getEntries().length));

		// Add all the rows to the layout
		for(Entry i : response.getEntries()) {
			View rowView = inflater.inflate(R.layout.live_segment_leaderboard_row, null);
			// Set details of the view
			TextView nameTextview = (TextView)rowView.findViewById(R.id.live_segment_leaderboard_row_athlete_name);
			TextView timeTextview = (TextView)rowView.findViewById(R.id.live_segment_leaderboard_row_time);
			nameTextview.setText(i.getAthleteName());
			timeTextview.setText(DateFormatter.formatDuration(i.getElapsedTime()));

			// If the logged in user is on the leaderboard set it in bold
			if(i.getAthleteId() == activity.getStravaApp().getUser().getAthleteId()) {
				nameTextview.setTextAppearance(activity.getBaseContext(), R.style.LiveSegmentResultBoldText);
				timeTextview.setTextAppearance(activity.getBaseContext(), R.style.LiveSegmentResultBoldText);
			}

			// Set the profile image and async it down
			RemoteImageView profileImage = (RemoteImageView)rowView.findViewById(R.id.live_segment_leaderboard_row_athlete_image);
			// The placeholder avatar shows until the remote image arrives.
			profileImage.setImageResource(R.drawable.avatar);
			profileImage.setImageURL(i.getAthleteProfile());

			// Set background alternating
			activity.syncCount++;
			// syncCount is an activity field that is not reset here; the first row (count 1) gets
			// even_bg and the second (count 2) gets odd_bg.
			rowView.setBackgroundResource((activity.syncCount%2==0) ? R.drawable.selectable_table_odd_bg : R.drawable.selectable_table_even_bg);

			// Set on click listener
			rowView.setTag(i.getAthleteId());
			// The athlete id in the tag is what the row click handler reads.
			rowView.setOnClickListener(activity.touchOverlayListener);

			// Add the view
			leaderboardLayout.addView(rowView);
		}
		// Indicate that the leaderboard is no longer loading from the server
		activity.leaderboardLoaded = true;
		// The loaded flag is set only after all rows are added.
		activity.updateProgressIndicator();
	}
}
