/*
 * Orders followed athletes with those flagged isFriend first, then by full name ignoring case,
 * which matches the split in FollowingListProvider's buildFriendHeaders.
 */
package com.garrovik;

import com.google.common.primitives.Booleans;
import com.garrovik.data.Athlete;

import java.util.Comparator;

/**
 * Compares two following athlete people objects, for sorting in a local list.
 */
final class FollowingFriendComparator implements Comparator<Athlete> {
    @Override
    public int compare(final Athlete lhs, final Athlete rhs) {
        return compareByFriend(lhs, rhs);
    }

    public int compareByFriend(final Athlete lhs, final Athlete rhs) {
        // The arguments are swapped because Booleans.compare puts false before true; swapping them
        // puts friends first.
        int result = Booleans.compare(rhs.isFriend(), lhs.isFriend());
        if (result == 0) {
            result = StravaListAdapter.caseInsensitiveSorter.compare(lhs.getFullname(), rhs.getFullname());
        }
        return result;
    }
}
