/*
 * Turns a waypoint into the value of one JSON column.
 */
package com.garrovik.export;

import com.garrovik.data.Waypoint;

interface WaypointExtractor {
    Object extract(Waypoint wp);
}
