/*
 * Blinks the current-location marker. Each run flips the icon state, redraws the marker at its
 * current position on the UI thread and reposts itself one second later, so a single start keeps
 * it blinking.
 */
package com.garrovik;

import com.google.android.gms.maps.model.LatLng;

class MarkerAnimator implements Runnable {

    final SnakeMapController owner;

    protected com.google.android.gms.maps.model.Marker marker;
    boolean iconOn;
    boolean first;

    MarkerAnimator(SnakeMapController owner) {
        this.owner = owner;
        iconOn = false;
        first = true;
    }

    @Override
    public void run() {
        toggleMarker();
        // Reposting itself makes this a one-second loop that lasts until it is removed from the
        // handler.
        owner.handler.postDelayed(this, 1000);
    }

    private synchronized void toggleMarker() {
        // If there is no marker yet, there is nothing to toggle
        if (marker != null) {
            LatLng latLng = marker.getPosition();

            iconOn = !iconOn;
            placeMarker(latLng);
        }
    }

    public synchronized void placeMarker(LatLng location) {
        // TrackUpdater also calls this with new positions. A null location removes the marker in
        // MarkerUpdateTask.
        owner.mapFragment.getActivity().runOnUiThread(new MarkerUpdateTask(this, location));
    }
}
