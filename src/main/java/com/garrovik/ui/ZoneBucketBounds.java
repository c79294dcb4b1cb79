package com.garrovik.ui;

import android.graphics.Rect;
import android.util.Pair;

import com.garrovik.data.Zones;

/** Pairs the bounds (including a range) and the data associated to a zone bucket */
public class ZoneBucketBounds {
    public final Rect bounds;
    /**
     * Carries the range pair as given. Its two integers are neither checked nor ordered here.
     */
    public final Pair<Integer, Integer> range;
    public final Zones.Zone.DistributionBucket bucket;

    public ZoneBucketBounds(Rect bounds, Pair<Integer, Integer> range, Zones.Zone.DistributionBucket bucket) {
        this.bounds = bounds;
        this.range = range;
        this.bucket = bucket;
    }
}
