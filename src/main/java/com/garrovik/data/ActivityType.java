/*
 * Lists the supported activity types, each with a numeric index and a string key, and groups them
 * into snow, water, static, foot, ride and zone-capable categories by identity checks. A static
 * table built at class load maps lowercased keys to constants. getTypeFromKey uses it to match
 * case-insensitively and falls back to RIDE for null or unknown keys.
 */
package com.garrovik.data;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum ActivityType {
    RIDE(0, "Ride"),
    RUN(1, "Run"),
    WALK(2, "Walk"),
    HIKE(3, "Hike"),
    KITESURF(4, "Kitesurf"),
    NORDIC_SKI(5, "NordicSki"),
    ALPINE_SKI(6, "AlpineSki"),
    BACKCOUNTRY_SKI(7, "BackcountrySki"),
    ICE_SKATE(8, "IceSkate"),
    INLINE_SKATE(9, "InlineSkate"),
    ROLLER_SKI(10, "RollerSki"),
    WORKOUT(11, "Workout"),
    WINDSURF(12, "Windsurf"),
    SNOWBOARD(13, "Snowboard"),
    SNOWSHOE(14, "Snowshoe"),
    SWIM(15, "Swim");

    private int index;
    private String key;

    ActivityType(int apiIndex, String key) {
        this.index = apiIndex;
        this.key = key;
    }

    private static final Map<String, ActivityType> KEY_MAP;
    static {
        ImmutableMap.Builder<String, ActivityType> kmBuilder = ImmutableMap.builder();
        for (ActivityType type : ActivityType.values()) {
            // Keys are lowercased here and again at lookup. ImmutableMap.Builder.build throws on
            // duplicate keys, so two constants whose keys differ only in case would fail class
            // initialization.
            kmBuilder.put(type.key.toLowerCase(), type);
        }
        KEY_MAP = kmBuilder.build();
    }

    /**
     * Returns an {@link ActivityType} for the given activity key.
     */
    public static ActivityType getTypeFromKey(String typeKey) {
        // For example, "alpineski" and "AlpineSki" both give ALPINE_SKI, while "" or "Yoga" give
        // RIDE.
        if (typeKey != null && KEY_MAP.containsKey(typeKey.toLowerCase())) {
            return KEY_MAP.get(typeKey.toLowerCase());
        } else {
            // Default to ride
            return RIDE;
        }
    }

    public String getKey() {
        return this.key;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isSnowType() {
        return this == NORDIC_SKI || this == ALPINE_SKI || this == BACKCOUNTRY_SKI || this == ICE_SKATE
            || this == SNOWBOARD || this == SNOWSHOE;
    }

    public boolean isWaterType() {
        return this == SWIM || this == WINDSURF || this == KITESURF;
    }

    public boolean isStaticType() {
        return this == WORKOUT;
    }

    /**
     * Foot-based activities, notably excluding swim & skate.
     */
    public boolean isFootType() {
        return this == RUN || this == HIKE || this == WALK;
    }

    public boolean isRideType() {
        return this == RIDE;
    }

    public boolean canHaveZones() {
        // Only run and ride return true; every other type, including walk and hike, returns false.
        return this == RUN || this == RIDE;
    }
}
