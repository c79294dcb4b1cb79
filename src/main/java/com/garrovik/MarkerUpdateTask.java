/*
 * Draws or removes the location marker on the UI thread. A null position removes the current
 * marker. Otherwise a new marker is added with the icon for the animator's blink state and its
 * info window shown, the camera is adjusted by track mode, and only then is the previous marker
 * removed.
 */
package com.garrovik;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrovik.run.R;

class MarkerUpdateTask implements Runnable {

    final MarkerAnimator parent;
    final LatLng position;

    MarkerUpdateTask(MarkerAnimator parent, LatLng position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void run() {
        if (position == null) {
            if (parent.marker != null) {
                parent.marker.remove();
                parent.marker = null;
            }
        } else {
            // The old marker is kept until the new one is on the map, so there is never a moment
            // with no marker between the two.
            com.google.android.gms.maps.model.Marker lastMarker = parent.marker;
            parent.marker = parent.owner.mapFragment.getMap().addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(parent.iconOn ? R.drawable.new_ride_map_marker_off : R.drawable.new_ride_map_marker_on))
                    .anchor(0.5f, 0.5f));
            parent.marker.showInfoWindow();

            switch (parent.owner.mode) {
                case RECENT:
                    // The first placement moves the camera without animation; later placements
                    // animate.
                    parent.owner.moveCamera(position, !parent.first);
                    break;
                case ALL:
                    parent.owner.setFollowMode(true);
                    break;
            }

            if (parent.first) {
                parent.first = false;
            }

            if (lastMarker != null) {
                lastMarker.remove();
            }
        }
    }
}
