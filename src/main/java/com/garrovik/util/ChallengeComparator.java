package com.garrovik.util;

import com.google.common.collect.Ordering;
import com.garrovik.data.Challenge;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * General ordering for challenges:
 * <p/>
 * <ol>
 * <li>Underway BLAST challenges are on top</li>
 * <li>Other underway challenges follow, sorted by end date, then activity type, then name</li>
 * <li>Challenges that are not underway come last, sorted by start date, then name</li>
 * </ol>
 */
class ChallengeComparator implements Serializable, Comparator {
    private final Comparator<Date> dateComparator = Ordering.natural().nullsFirst();

    private final Comparator<String> nameComparator = Ordering.natural().nullsFirst();
    /**
     * Ordering by activity type
     */
    private final Comparator<String> activityTypeComparator;

    @Override
    public int compare(Object object, Object object1) {
        // Arguments that are not Challenge objects throw ClassCastException.
        return compareChallenges((Challenge)object, (Challenge)object1);
    }

    ChallengeComparator(final List<String> activityTypes) {
        activityTypeComparator = new IndexOrdering<String>(activityTypes);
    }

    private boolean isActiveBlast(Challenge challenge) {
        return challenge.isUnderway() &&
                challenge.getChallengeType() == Challenge.ChallengeType.BLAST;
    }

    public int compareChallenges(Challenge lhs, Challenge rhs) {
        int result;

        // The BLAST check must come first. Active BLASTs are also underway, so the underway
        // branches would otherwise sort them only by end date.
        if (isActiveBlast(lhs) != isActiveBlast(rhs)) {
            // active blasts first
            result = (isActiveBlast(lhs)) ? -1 : 1;
        } else if (lhs.isUnderway() != rhs.isUnderway()) {
            // underway before the rest
            result = (lhs.isUnderway()) ? -1 : 1;
        } else if (lhs.isUnderway() && rhs.isUnderway()) {
            // underway lhs by end date first, then activity type, then name
            result = dateComparator.compare(lhs.getEndDateAsDate(), rhs.getEndDateAsDate());
            // Equal end dates fall through to activity type, then to name.
            if (result == 0) {
                result = activityTypeComparator.compare(lhs.getActivityType(), rhs.getActivityType());
                if (result == 0) {
                    result = nameComparator.compare(lhs.getName(), rhs.getName());
                }
            }
        } else {
            // neither lhs nor rhs is underway: by start date, then name
            result = dateComparator.compare(lhs.getStartDateAsDate(), rhs.getStartDateAsDate());
            // Equal start dates fall through to name.
            if (result == 0) {
                result = nameComparator.compare(lhs.getName(), rhs.getName());
            }
        }
        return result;
    }
}
