/*
 * Lists the body-weight brackets for segment leaderboards in two unit systems, kilograms and
 * pounds, and each bracket carries a short code and a string resource id. getMetricRanges and
 * getStandardRanges each pick the seven entries for one system, and both lists start with the
 * shared ALL entry. The display methods map those lists to lazily computed label views.
 * getByDisplayString turns a chosen label back into a bracket by searching every constant.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.garrovik.run.R;

import java.util.List;

public enum LeaderboardWeightCategory {
	ALL("all", R.string.weight_range_all),
	RANGE_0_to_54_KG("0_54", R.string.weight_range_0_to_54_kg),
	RANGE_55_TO_64_KG("55_64", R.string.weight_range_55_to_64_kg),
	RANGE_65_TO_74_KG("65_74", R.string.weight_range_65_to_74_kg),
	RANGE_75_TO_84_KG("75_84", R.string.weight_range_75_to_84_kg),
	RANGE_85_TO_94_KG("85_94", R.string.weight_range_85_to_94_kg),
	RANGE_95_PLUS_KG("95_plus", R.string.weight_range_95_plus_kg),
	RANGE_0_to_124_LBS("0_124", R.string.weight_range_0_to_124_lbs),
	RANGE_125_to_149_LBS("125_149", R.string.weight_range_125_to_149_lbs),
	RANGE_150_to_164_LBS("150_164", R.string.weight_range_150_to_164_lbs),
	RANGE_165_to_179_LBS("165_179", R.string.weight_range_165_to_179_lbs),
	RANGE_180_to_199_LBS("180_199", R.string.weight_range_180_to_199_lbs),
	RANGE_200_PLUS_LBS("200_plus", R.string.weight_range_200_plus_lbs);

	public final String mServerName;
	public final int mDisplayStringId;

	private LeaderboardWeightCategory(String serverName, int displayStringId) {
		mServerName = serverName;
		mDisplayStringId = displayStringId;
	}
	
	public static List<LeaderboardWeightCategory> getMetricRanges() {
		// This is an ImmutableList, so callers cannot add, remove or reorder entries. Its order is
		// also the order of the labels built from it.
		return ImmutableList.of(ALL, RANGE_0_to_54_KG, RANGE_55_TO_64_KG,
				RANGE_65_TO_74_KG, RANGE_75_TO_84_KG, RANGE_85_TO_94_KG, 
				RANGE_95_PLUS_KG);
	}
	
	public static List<String> getMetricRangeDisplays(Resources resources) {
		// This is a lazy Guava view, so WeightCategoryDisplayFunction runs each time an element is
		// read.
		return Lists.transform(getMetricRanges(), new WeightCategoryDisplayFunction(resources));		
	}
	
	public static List<LeaderboardWeightCategory> getStandardRanges() {
		return ImmutableList.of(ALL, RANGE_0_to_124_LBS, RANGE_125_to_149_LBS,
				RANGE_150_to_164_LBS, RANGE_165_to_179_LBS, RANGE_180_to_199_LBS,
				RANGE_200_PLUS_LBS);
	}
	
	public static List<String> getStandardRangeDisplays(Resources resources) {
		// This list maps through WeightCategoryLabelFunction, while the metric list maps through
		// WeightCategoryDisplayFunction. In both cases each element is produced when it is read.
		return Lists.transform(getStandardRanges(), new WeightCategoryLabelFunction(resources));
	}
	
	public static LeaderboardWeightCategory getByDisplayString(Resources resources, String displayString) {
    // This searches all thirteen constants rather than one unit list, so ALL and any kilogram or
    // pound label resolve whichever list produced them. It returns null if no label matches and
    // throws on a null label.
    for (LeaderboardWeightCategory category : values()) {
      if (displayString.equals(resources.getString(category.mDisplayStringId))) {
        return category;
      }
    }
    
    return null;
	}	
}
