/*
 * Adapts a JSON object to ActivityStats by reading each total from its snake_case key, returning
 * zero when a key is absent or cannot be read as a number. The object is kept by reference, so
 * later changes to it show through the getters.
 */
package com.garrovik.data;

import org.json.JSONObject;

public class JsonActivityStats implements ActivityStats {

    JSONObject mJsonObject;

    public JsonActivityStats(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    @Override public Double getDistance() {
        return mJsonObject.optDouble("distance", 0.0);
    }

    @Override
    public Integer getElapsedTime() {
        return mJsonObject.optInt("elapsed_time", 0);
    }

    @Override
    public Integer getCount() {
        return mJsonObject.optInt("count", 0);
    }

    @Override
    public Double getElevationGain() {
        return mJsonObject.optDouble("elevation_gain", 0.0);
    }

    @Override
    public Integer getMovingTime() {
        return mJsonObject.optInt("moving_time", 0);
    }

    @Override
    public Integer getAchievementCount() {
        return mJsonObject.optInt("achievement_count", 0);
    }

    /**
     * Shared instance backed by an empty object, so every getter returns its zero fallback.
     */
    public static final ActivityStats EMPTY = new JsonActivityStats(new JSONObject());
}
