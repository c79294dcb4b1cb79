/*
 * Maps a leaderboard weight category to localized text through mDisplayStringId, the same resource
 * WeightCategoryDisplayFunction reads, so both return identical strings.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.base.Function;

final class WeightCategoryLabelFunction implements Function<LeaderboardWeightCategory, String> {
    final Resources resources;

    WeightCategoryLabelFunction(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String apply(LeaderboardWeightCategory category) {
        return resources.getString(category.mDisplayStringId);
    }
}
