/*
 * Maps a leaderboard time category to its localized display text through the category's string
 * resource id.
 */
package com.garrovik.persistence;

import android.content.res.Resources;

import com.google.common.base.Function;

final class TimeCategoryDisplayFunction implements Function<LeaderboardTimeCategory, String> {
    final Resources resources;

    TimeCategoryDisplayFunction(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String apply(LeaderboardTimeCategory category) {
        return resources.getString(category.mDisplayStringId);
    }
}
