/*
 * Orders followed athletes with pending friend requests first, then by full name ignoring case,
 * which is the grouping that FollowingListProvider's buildPendingHeaders splits on.
 */
package com.garrovik;

import com.google.common.primitives.Booleans;
import com.garrovik.data.Athlete;

import java.util.Comparator;

/**
 * Compares two following athlete people objects, for sorting in a local list.
 */
final class FollowingPendingComparator implements Comparator<Athlete> {
    @Override
    public int compare(final Athlete lhs, final Athlete rhs) {
        return compareByPendingRequest(lhs, rhs);
    }

    public int compareByPendingRequest(final Athlete lhs, final Athlete rhs) {
        // The arguments are swapped because Booleans.compare puts false before true; swapping them
        // puts pending requests first.
        int result = Booleans.compare(rhs.isFriendRequestPending(), lhs.isFriendRequestPending());
        if (result == 0) {
            result = StravaListAdapter.caseInsensitiveSorter.compare(lhs.getFullname(), rhs.getFullname());
        }
        return result;
    }
}
