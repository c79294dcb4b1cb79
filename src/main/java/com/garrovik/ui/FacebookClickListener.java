/*
 * Receives segment leaderboard results for the live segment screen and, if they match the segment
 * of the fragment's last match, fills the face queue and the rank text. Entries are sorted by
 * elapsed time with ShareClickListener, then the current user's place is counted so that tied
 * times share a rank.
 */
package com.garrovik.ui;

import android.os.Bundle;
import android.view.View;

import com.garrovik.data.Athlete;
import com.garrovik.data.LiveMatch;
import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.ResultListener;
import com.garrovik.util.AppLog;

import java.util.Arrays;

class FacebookClickListener implements ResultListener {

	final LiveSegmentFragment fragment;

	FacebookClickListener(LiveSegmentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(int receiverId, Bundle resultData) {
		// Only receiver 0 is handled, and other ids are ignored without logging.
		if (receiverId ==  0) {
			// results are discarded unless they belong to the segment of the current match
			LiveMatch match = fragment.getLastMatch();
			if (match == null) {
				AppLog.info("LiveSegmentFragment", "No current segment match set in the match box, dropping results");
				return;
			}
			int segmentId = resultData.getInt("segment_id");
			if (match.getSegmentId() == segmentId) {
				SegmentLeaderboard leaderboard = (SegmentLeaderboard)resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);

				// With one entry or none there is nobody to compare against, so the queue is
				// emptied and the queue, divider and rank views are hidden.
				if (leaderboard.getEntries().length <= 1) {
					fragment.faceQueue.setAthletes(new Athlete[]{});
					fragment.faceQueue.setVisibility(View.GONE);
					fragment.faceQueueDivider.setVisibility(View.GONE);
					fragment.rank.setVisibility(View.INVISIBLE);
					fragment.rankLabel.setVisibility(View.INVISIBLE);
				} else {
					fragment.faceQueue.setAthletesFromSegmentLeaderboard(leaderboard);
					fragment.faceQueue.setVisibility(View.VISIBLE);
					fragment.faceQueueDivider.setVisibility(View.VISIBLE);
					fragment.rank.setVisibility(View.VISIBLE);
					fragment.rankLabel.setVisibility(View.VISIBLE);
				}

				SegmentLeaderboard.Entry[] entries = leaderboard.getEntries();
				Arrays.sort(entries, new ShareClickListener(fragment));

				int bestTime = -1;
				int index = 0;
				int i;
				// The rank counts distinct times up to the user. With sorted times 100, 100, 120
				// and the user second, index becomes 1 at the first entry and stays 1, so ties
				// share a rank.
				for (i = 0; i < entries.length; i++) {
					if (entries[i].getElapsedTime() > bestTime) {
						index = i + 1;
						bestTime = entries[i].getElapsedTime();
					}
					if (entries[i].getAthleteId() == fragment.getStravaApp().getUser().getAthleteId()) {
						break;
					}
				}
				if (i >= entries.length) {
					// the current athlete isn't on the leaderboard
					index = 0;
				}

				// The text shows rank over entry count, e.g. 2 / 7, and a rank of 0 means the user
				// wasn't found.
				fragment.rank.setText(index + " / " + entries.length);
			} else {
				AppLog.info("LiveSegmentFragment", "Segment leaderboard results aren't for current segment in match box, dropping results");
			}
		}
	}

}
