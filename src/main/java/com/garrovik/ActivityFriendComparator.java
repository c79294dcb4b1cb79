/*
 * Orders activities so that those whose athlete is a friend, or is the given user, come first, and
 * breaks ties by comparing athlete full names with SectionedListController's case-insensitive
 * sorter.
 */
package com.garrovik;

import com.garrovik.data.Activity;
import com.garrovik.data.Athlete;

import java.util.Comparator;

/*
 * Sort friends before non-friends, with a secondary sort of athlete name.
 */

final class ActivityFriendComparator implements Comparator<Activity> {

    private final int userId;

    public ActivityFriendComparator(int userId) {
        this.userId = userId;
    }

    public int compareAthletes(Activity a1, Activity a2) {
      Athlete ath1 = a1.getAthlete();
      Athlete ath2 = a2.getAthlete();

      boolean firstIsFriend = a1.getAthlete().isFriendOrSpecifiedId(userId);
      // The arguments are swapped so that true sorts before false: a friend first and a non-friend
      // second gives compare(false, true), which is negative.
      int friendCompare = com.google.common.primitives.Booleans.compare(a2.getAthlete().isFriendOrSpecifiedId(userId), firstIsFriend);

      if (friendCompare != 0) {
        return friendCompare;
      }
      else {
        return SectionedListController.caseInsensitiveSorter.compare(ath1.getFullname(), ath2.getFullname());
      }

    }

  @Override
  public int compare(Activity object1, Activity object2) {
    return compareAthletes(object1, object2);
  }
}
