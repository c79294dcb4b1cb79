/*
 * Maps a leaderboard weight category to its localized display text through the category's string
 * resource id.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.base.Function;

final class WeightCategoryDisplayFunction implements Function<LeaderboardWeightCategory, String> {
    final Resources resources;

    WeightCategoryDisplayFunction(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String apply(LeaderboardWeightCategory category) {
        return resources.getString(category.mDisplayStringId);
    }
}
