/*
 * Orders Athlete objects so those for which isFriendOrSpecifiedId holds for the stored athlete id
 * come first. Ties are broken by full name through StravaListAdapter.caseInsensitiveSorter.
 */
package com.garrovik;

import com.google.common.primitives.Booleans;
import com.garrovik.data.Athlete;

import java.util.Comparator;

// Compares Athletes based on whether they are friends (or the given athlete), then by full name
class AthleteFollowingComparator implements Comparator {

	private final int athleteId;
	
	public AthleteFollowingComparator(int athleteId) {
		this.athleteId = athleteId;
	}

	public int compare(Object obj1, Object obj2) {
		return compareAthletes((Athlete)obj1, (Athlete)obj2);
	}
	
	public int compareAthletes(Athlete athlete1, Athlete athlete2) {
		boolean following1 = athlete1.isFriendOrSpecifiedId(athleteId);
		boolean following2 = athlete2.isFriendOrSpecifiedId(athleteId);
		
		// The arguments are swapped because false sorts before true: a followed athlete1 and an
		// unfollowed athlete2 give compare(false, true) < 0, which places athlete1 first.
		int result = Booleans.compare(following2, following1);
		if (result == 0) {
			result = StravaListAdapter.caseInsensitiveSorter.compare(athlete1.getFullname(), athlete2.getFullname());
		}
		return result;
	}
}
