package com.garrovik;

import com.google.android.gms.maps.c;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.PolylineOptionsFactory;

class MarkerClickListener implements com.google.android.gms.maps.n {
  final  SegmentExploreActivity activity;
  final  c map;

  MarkerClickListener(SegmentExploreActivity activity, c map) {
    this.activity = activity;
    this.map = map;
  }

  @Override
  public boolean a(com.google.android.gms.maps.model.j marker) {
    // Timestamped so the camera move that follows this click is not taken as a user pan.
    activity.lastMapMoveTime = activity.clock.elapsedRealtime();

    // Remove the previously selected route.
    if (activity.selectedPolyline != null) {
      activity.selectedPolyline.a();
      activity.selectedPolyline = null;
    }

    com.garrovik.data.ISegment seg = activity.segmentsByMarkerId.get(marker.b());
    if (seg == null) {
      AppLog.warn(SegmentExploreActivity.LOG_TAG, "Could not find segment for marker id " + marker.b());
    } else {
      activity.selectedPolyline = map.a(PolylineOptionsFactory.buildPolylineOptions(
          this.activity.getResources(), R.color.track, 4, GeoUtils.toLatLngList(seg.getWaypoints())));
    }
    // Returning false keeps the map's default marker handling, which includes showing the callout.
    return false;
  }
}
