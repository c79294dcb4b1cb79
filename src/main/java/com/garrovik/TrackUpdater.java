/*
 * Draws new track data onto the map each time it runs. It adds a marker at the end of each newly
 * completed split, a start marker at the first point, and the track line itself. Points are taken
 * from where the owner's pointCount left off, appended to the owner's current segment and passed
 * to extendBounds. The location marker then moves to the last point. owner.polylines collects the
 * split markers, owner.polyline holds the start marker and owner.marker the live segment line.
 */
package com.garrovik;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrovik.data.ActiveSplit;
import com.garrovik.data.ActiveSplitList;
import com.garrovik.run.R;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;

import java.util.List;

class TrackUpdater implements Runnable {

    final SnakeMapController owner;
    final ActiveSplitList splits;
    final List<LatLng> points;

    TrackUpdater(SnakeMapController owner, ActiveSplitList splits, List<LatLng> points) {
        this.owner = owner;
        this.splits = splits;
        this.points = points;
    }

    @Override
    public void run() {
        GoogleMap map = owner.mapFragment.getMap();

        // Mark all splits that have been completed since we were last here
        if (splits != null) {
            // With k split markers drawn, split k + 1 is checked next. The loop stops at the first
            // incomplete split, so each completed split gets one marker.
            while (owner.polylines.size() <= splits.getSplitCount()) {
                ActiveSplit split = splits.getSplit(owner.polylines.size() + 1);
                if (split.isComplete()) {
                    owner.polylines.add(map.addMarker(new MarkerOptions()
                            .position(GeoUtils.toLatLng(split.getLastWaypoint()))
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_split_marker))));
                } else {
                    break;
                }
            }
        }

        // Add the start marker
        if (owner.polyline == null && !points.isEmpty()) {
            owner.polyline = map.addMarker(new MarkerOptions()
                    .position(points.get(0))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_marker)));
        }

        // Update the snake map
        if (!points.isEmpty()) {
            int last = points.size() - 1;
            // pointCount counts the points already taken in, so only indices from pointCount to
            // last are new. If none are new, nothing is redrawn and the marker is not moved.
            if (owner.pointCount <= last) {
                while (owner.pointCount <= last) {
                    LatLng point = points.get(owner.pointCount);
                    owner.points.add(point);

                    // Once the segment passes 660 points, all but its last 59 points are drawn as
                    // a fixed compacted polyline, and the last 60 start the next segment. The two
                    // overlap by one point, so the line has no gap. For example, at 661 points,
                    // indices 0 to 601 are frozen and 601 to 660 carry on.
                    if (owner.points.size() > 660) {
                        // Snake finished, add a new one
                        map.addPolyline(PolylineOptionsFactory.buildPolylineOptions(owner.mapFragment.getResources(), R.color.new_ride_track, 16.0F,
                                SnakeMapController.compactPolyline(owner.points.subList(0, owner.points.size() - 60 + 1))));

                        // The live line is removed so that a new one is built from the shortened
                        // list below.
                        if (owner.marker != null) {
                            owner.marker.remove();
                            owner.marker = null;
                        }
                        // A new list is made because subList is only a view onto the list being
                        // replaced.
                        owner.points = com.google.common.collect.Lists.newArrayList(owner.points.subList(owner.points.size() - 60, owner.points.size()));
                    }

                    // Every point taken in goes to the owner's bounds before the counter moves
                    // past it.
                    owner.extendBounds(point);
                    owner.pointCount++;
                }

                // The live segment line is created once; after that it is only given the updated
                // points.
                if (owner.marker == null) {
                    owner.marker = map.addPolyline(PolylineOptionsFactory.buildPolylineOptions(owner.mapFragment.getResources(), R.color.new_ride_track, 16.0F, owner.points));
                } else {
                    owner.marker.setPoints(owner.points);
                }
                // The location marker follows the newest point.
                owner.updateRunnable.placeMarker(points.get(last));
            }
        }
    }
}
