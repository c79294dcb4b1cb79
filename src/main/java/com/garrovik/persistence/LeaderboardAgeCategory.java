/*
 * Lists the age brackets that a segment leaderboard can be filtered by. Each bracket is paired
 * with a short code string and a string resource id. Brackets can be converted to their localized
 * labels and back.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.List;

public enum LeaderboardAgeCategory {
	ALL("all", R.string.age_range_all),
	RANGE_0_TO_24("0_24", R.string.age_range_0_to_24),
	RANGE_25_TO_34("25_34", R.string.age_range_25_to_34),
	RANGE_35_TO_44("35_44", R.string.age_range_35_to_44),
	RANGE_45_TO_54("45_54", R.string.age_range_45_to_54),
	RANGE_55_TO_64("55_64", R.string.age_range_55_to_64),
	RANGE_65_PLUS("65_plus", R.string.age_range_65_plus);

	public final String mServerName;
	public final int mDisplayStringId;

	private LeaderboardAgeCategory(String serverName, int displayStringId) {
		mServerName = serverName;
		mDisplayStringId = displayStringId;
	}
	
	public static List<String> getDisplayStrings(Resources resources) {
		// Lists.transform returns a lazy view, so AgeCategoryDisplayFunction computes each element
		// when it is read rather than storing it. The order follows declaration, with ALL first.
		return Lists.transform(Lists.newArrayList(values()), new AgeCategoryDisplayFunction(resources));		
	}
	
	public static LeaderboardAgeCategory getByDisplayString(Resources resources, String displayString) {
    // This is a linear scan against each localized label, and the first match wins. Null is
    // returned when nothing matches, and a null displayString throws because equals is called on
    // it.
    for (LeaderboardAgeCategory category : values()) {
      if (displayString.equals(resources.getString(category.mDisplayStringId))) {
        return category;
      }
    }
    
    return null;
	}	
}
