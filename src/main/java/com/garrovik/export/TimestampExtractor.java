/*
 * Supplies the waypoint timestamp divided by 1000.0, so 1500 becomes 1.5.
 */
package com.garrovik.export;

import com.garrovik.data.Waypoint;

final class TimestampExtractor implements WaypointExtractor {
    @Override
    public Object extract(Waypoint wp) {
        return wp.getTimestamp() / 1000.0;
    }
}
