/*
 * Receives the LeaderboardFilter that a filter dialog builds on confirmation.
 */
package com.garrovik;

public interface LeaderboardFilterCallback {
	void onFilterSelected(LeaderboardFilter newFilter);
}
