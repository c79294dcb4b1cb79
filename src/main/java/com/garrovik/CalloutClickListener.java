/*
 * Opens SegmentActivity when a marker's info window is tapped. It passes the segment id, the climb
 * category and the ride-or-run key from the activity's current type. If the marker has no segment
 * in the lookup map, nothing starts and only a warning is logged.
 */
package com.garrovik;

import android.content.Intent;

import com.garrovik.util.AppLog;

class CalloutClickListener implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
  final  SegmentExploreActivity activity;

  CalloutClickListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
    com.garrovik.data.ISegment seg = activity.segmentsByMarkerId.get(marker.getId());
    if (seg == null) {
      AppLog.warn(SegmentExploreActivity.LOG_TAG, "Could not find segment for marker id " + marker.getId());
    } else {
      Intent segmentActivity = new Intent(activity, SegmentActivity.class);
      segmentActivity.putExtra("segmentId", seg.getId());
      segmentActivity.putExtra("segmentCategory", seg.getClimbCategoryDescription());
      // The key comes from the activity's current type at tap time, not from the type the results
      // were fetched with.
      segmentActivity.putExtra("segmentType", activity.getSegmentTypeKey());
      activity.startActivity(segmentActivity);
    }
  }
}
