/*
 * Lists the time windows a segment leaderboard can be limited to, from all time down to today.
 * Each window carries a short code string and a string resource id, and can be converted to and
 * from its localized label.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.List;

public enum LeaderboardTimeCategory {
	ALL("all", R.string.segment_leaderboard_time_range_all),
	THIS_YEAR("this_year", R.string.segment_leaderboard_time_range_this_year),
	THIS_MONTH("this_month", R.string.segment_leaderboard_time_range_this_month),
	THIS_WEEK("this_week", R.string.segment_leaderboard_time_range_this_week),
	TODAY("today", R.string.segment_leaderboard_time_range_today);

	public final String mServerName;
	public final int mDisplayStringId;

	private LeaderboardTimeCategory(String serverName, int displayStringId) {
		mServerName = serverName;
		mDisplayStringId = displayStringId;
	}
	
	public static List<String> getDisplayStrings(Resources resources) {
		// The result is a Guava lazy view in declaration order. TimeCategoryDisplayFunction
		// produces each element on access, so the Resources must still be usable when the list is
		// read.
		return Lists.transform(Lists.newArrayList(values()), new TimeCategoryDisplayFunction(resources));
	}	
	
	public static LeaderboardTimeCategory getByDisplayString(Resources resources, String displayString) {
    // The label is compared with each constant's resolved string in turn. Null is returned if none
    // match, and a null label throws a NullPointerException.
    for (LeaderboardTimeCategory category : values()) {
      if (displayString.equals(resources.getString(category.mDisplayStringId))) {
        return category;
      }
    }
    
    return null;
	}	
}
