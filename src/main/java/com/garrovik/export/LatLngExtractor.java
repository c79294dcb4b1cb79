/*
 * Supplies latitude then longitude, each as a JsonNumber, in a nested two-element JSONArray for
 * the latlng column.
 */
package com.garrovik.export;

import com.garrovik.data.Waypoint;

import org.json.JSONArray;

final class LatLngExtractor implements WaypointExtractor {
    @Override
    public Object extract(Waypoint wp) {
        JSONArray array = new JSONArray();
        array.put(new JsonNumber(wp.getLatitude()));
        array.put(new JsonNumber(wp.getLongitude()));
        return array;
    }
}
