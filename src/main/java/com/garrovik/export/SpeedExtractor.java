/*
 * Supplies a waypoint's speed as a JsonNumber for the speed column.
 */
package com.garrovik.export;

import com.garrovik.data.Waypoint;

final class SpeedExtractor implements WaypointExtractor {
    @Override
    public Object extract(Waypoint wp) {
        return new JsonNumber(wp.getSpeed());
    }
}
