/*
 * Opens the segment screen when a segment marker's info window is tapped, passing the segment id,
 * climb category, activity type, moving time and the effort itself as extras.
 */
package com.garrovik;

import android.content.Intent;

import com.garrovik.data.Effort;
import com.garrovik.util.AppLog;

class SegmentMarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener {
    final MapActivity mapActivity;

    SegmentMarkerClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        Effort effort = mapActivity.effortsByMarkerId.get(marker.getId());
        // A marker with no stored effort only logs a warning, so nothing opens.
        if (effort == null) {
            AppLog.warn("MapActivity", "Could not find effort for marker id "
                    + marker.getId());
        } else {
            Intent intent = new Intent(mapActivity, SegmentActivity.class);
            intent.putExtra("segmentId", effort.getSegment().getId());
            intent.putExtra("segmentCategory", effort.getSegment()
                    .getClimbCategoryDescription());
            intent.putExtra("segmentType", mapActivity.activityType);
            intent.putExtra("segmentTime", effort.getMovingTime());
            intent.putExtra("segmentEffort", effort);
            // Request code 2010 marks this launch when its result comes back to the map screen.
            mapActivity.startActivityForResult(intent, 2010);
        }
    }
}
