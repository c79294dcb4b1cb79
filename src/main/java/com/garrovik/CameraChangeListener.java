/*
 * Separates camera moves caused by a marker click from user panning. A change within one second of
 * a click detaches the result receiver and records the visible bounds. Any other change is treated
 * as user input.
 */
package com.garrovik;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
  final SegmentExploreActivity activity;

  CameraChangeListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCameraChange(CameraPosition cp) {
    if (activity.wasMapMovedRecently()) {
      // the map moved shortly after a marker click
      activity.resultReceiver.clearTarget();
      activity.visibleBounds = activity.getVisibleBounds();
    } else {
      // This path also collapses the search and filter overlays and forgets visibleBounds.
      activity.markUserMoved();
    }
  }
}
