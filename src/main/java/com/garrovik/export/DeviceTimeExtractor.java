/*
 * Supplies device time divided by 1000.0, so 2500 becomes 2.5.
 */
package com.garrovik.export;

import com.garrovik.data.Waypoint;

final class DeviceTimeExtractor implements WaypointExtractor {
    @Override
    public Object extract(Waypoint wp) {
        return wp.getDeviceTime() / 1000.0;
    }
}
