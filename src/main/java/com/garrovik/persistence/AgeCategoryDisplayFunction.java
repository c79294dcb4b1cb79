/*
 * Maps a leaderboard age category to its localized display text through the category's string
 * resource id.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.base.Function;

final class AgeCategoryDisplayFunction implements Function<LeaderboardAgeCategory, String> {
    final Resources resources;

    AgeCategoryDisplayFunction(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String apply(LeaderboardAgeCategory category) {
        return resources.getString(category.mDisplayStringId);
    }
}
