/*
 * Comparator that orders leaderboard entries by elapsed time, shortest first.
 * FacebookClickListener sorts with it before computing the user's rank.
 */
package com.garrovik.ui;

import com.garrovik.data.SegmentLeaderboard;

import java.util.Comparator;

class ShareClickListener implements Comparator<SegmentLeaderboard.Entry> {

	final LiveSegmentFragment fragment;

	ShareClickListener(LiveSegmentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(SegmentLeaderboard.Entry a, SegmentLeaderboard.Entry b) {
		return compareElapsedTimes(a, b);
	}

	public int compareElapsedTimes(SegmentLeaderboard.Entry a, SegmentLeaderboard.Entry b) {
		// The result is negative when a is faster, e.g. 95 - 120 = -25.
		return a.getElapsedTime() - b.getElapsedTime();
	}

}
