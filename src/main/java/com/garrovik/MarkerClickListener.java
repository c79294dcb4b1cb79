/*
 * On a marker tap, records the click time and removes the previously highlighted route. It then
 * draws the tapped segment's route as a 4-wide line in the track color. The stored time lets
 * CameraChangeListener treat the map's own recentering as marker-driven.
 */
package com.garrovik;

import com.google.android.gms.maps.GoogleMap;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
  final  SegmentExploreActivity activity;
  final  GoogleMap map;

  MarkerClickListener(SegmentExploreActivity activity, GoogleMap map) {
    this.activity = activity;
    this.map = map;
  }

  @Override
  public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
    // The time is stamped before anything else, so the camera move the map makes to center the
    // marker falls inside the one-second window of wasMapMovedRecently.
    activity.lastMapMoveTime = activity.clock.elapsedRealtime();

    // Remove the previously selected route.
    if (activity.selectedPolyline != null) {
      activity.selectedPolyline.remove();
      activity.selectedPolyline = null;
    }

    com.garrovik.data.ISegment seg = activity.segmentsByMarkerId.get(marker.getId());
    if (seg == null) {
      AppLog.warn(SegmentExploreActivity.LOG_TAG, "Could not find segment for marker id " + marker.getId());
    } else {
      activity.selectedPolyline = map.addPolyline(PolylineOptionsFactory.buildPolylineOptions(
          this.activity.getResources(), R.color.track, 4, GeoUtils.toLatLngList(seg.getWaypoints())));
    }
    // Returning false keeps the map's default behavior: it centers on the marker and opens the
    // info window that CalloutAdapter fills.
    return false;
  }
}
