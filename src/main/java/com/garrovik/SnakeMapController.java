/*
 * Shows a ride on the map in a Google Maps fragment. New points go to updateRunnable, a
 * MarkerAnimator that the handler runs after startUpdates and that stopUpdates or pauseUpdates
 * take off the queue. Drawing, camera moves, clearing and location handling are each wrapped in a
 * task run on the fragment's activity UI thread, and those tasks share this object's fields,
 * including the bounds, the mode, the point list and the polylines list. The constructor does not
 * touch the map; reset applies the gesture settings and installs the info window adapter.
 */
package com.garrovik;

import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.garrovik.data.ActiveSplitList;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.util.AppLog;

import java.util.List;

public class SnakeMapController implements View.OnClickListener {


    final SupportMapFragment mapFragment;
    final Handler handler;

    final MarkerAnimator updateRunnable = new MarkerAnimator(this);

    int pointCount = 0;
    List<LatLng> points;

    private boolean autoFollow = true;

    final List<com.google.android.gms.maps.model.Marker> polylines = com.google.common.collect.Lists.newArrayList();
    com.google.android.gms.maps.model.Marker polyline;
    /**
     * The four bounds start null so that the first point sets all of them. clearTrack resets them
     * together.
     */
    Double maxLatitude;
    Double minLatitude;
    Double minLongitude;
    Double maxLongitude;

    Double pendingLatitude;
    Double pendingLongitude;

    com.google.android.gms.maps.model.Polyline marker;

    private final GoogleMap.InfoWindowAdapter locationSource;
    private final View toggleView;
    private boolean expanded;
    TrackMode mode = TrackMode.RECENT;

    public SnakeMapController(SupportMapFragment mapFragment, View toggleView, Handler handler) {
        super();

        this.mapFragment = mapFragment;
        this.handler = handler;
        this.toggleView = toggleView;
        this.toggleView.setOnClickListener(this);
        // expanded starts from the standard-units preference. updateTrack redraws only when
        // showAll differs from it. For example, if expanded is true, a call with false clears and
        // redraws and sets expanded to false, and a second call with false does nothing.
        this.expanded = StravaPreference.isStandardUnits();
        this.locationSource = new InfoWindowAdapter(this.updateRunnable, this.mapFragment.getView());
        this.points = com.google.common.collect.Lists.newArrayList();
    }

    private void applyMapSettings() {
        // Uses the map returned by the fragment at call time, so the map must be available when
        // reset runs.
        GoogleMap map = this.mapFragment.getMap();
        UiSettings settings = map.getUiSettings();
        settings.setScrollGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setZoomControlsEnabled(false);
        map.setMapType(1);
        map.setInfoWindowAdapter(this.locationSource);
    }


    /**
     * Clears only the marker field and the point list. The bounds and the drawn polylines stay
     * until clearTrack runs.
     */
    public void reset() {
        this.marker = null;
        this.points.clear();
        this.applyMapSettings();
    }

    public void stopUpdates() {
        // Removes only pending posts of updateRunnable and leaves autoFollow unchanged, just as
        // pauseUpdates does.
        this.handler.removeCallbacks(this.updateRunnable);
    }

    public void disableAutoFollow() {
        this.autoFollow = false;
    }

    @Override
    public void onClick(View v) {
        // A tap on the toggle view moves the camera to the animator's marker, if one exists, then
        // restarts updates, which also turns auto follow back on.
        this.refreshRecent();
        this.startUpdates();
    }

    public void updateTrack(boolean showAll, List<LatLng> points, ActiveSplitList splits) {
        if (this.expanded != showAll) {
            this.clearPolylines();

            // A null list only clears the existing polylines.
            if (points != null) {
                this.drawPolyline(points, splits);
            }

            this.expanded = showAll;
        }
    }

    private void refreshRecent() {
        if (this.updateRunnable.marker != null) {
            this.moveCamera(this.updateRunnable.marker.getPosition(), false);
        }
        this.mode = TrackMode.RECENT;
    }

    public void drawPolyline(List<LatLng> points, ActiveSplitList splits) {
        this.mapFragment.getActivity()
                .runOnUiThread(new TrackUpdater(this, splits, points));
    }

    // Keeps every fifth point of the track.
    static List<LatLng> compactPolyline(List<LatLng> points) {
        AppLog.verbose("NewRideSnakeMap", "compacting polyline");
        int skipCount = 5;
        // The list must hold at least one point. For example, 12 points give indices 0, 5 and 10
        // from the loop plus the last index, 11, for 4 points; a single point gives just that
        // point.
        List<LatLng> compactPoints = com.google.common.collect.Lists.newArrayListWithCapacity(1 + points.size() / skipCount);
        for (int i = 0; i < points.size() - 1; i += skipCount) {
            compactPoints.add(points.get(i));
        }
        // always include the last point.
        compactPoints.add(points.get(points.size() - 1));

        return compactPoints;
    }

    void moveCamera(LatLng point, boolean animated) {
        // Nothing moves while auto follow is off. Otherwise the camera update is posted to the UI
        // thread.
        if (this.autoFollow) {
            this.mapFragment.getActivity().runOnUiThread(new RecentMapCameraUpdater(this, point, animated));
        }
    }

    void setFollowMode(boolean bounds) {
        this.mapFragment.getActivity()
                .runOnUiThread(new BoundsCameraTask(this, bounds));
    }

    void extendBounds(LatLng point) {
        // Each bound widens only outward. For example, with maxLatitude at 10.0, a point at 10.5
        // raises it and a point at 9.8 leaves it alone.
        if (this.maxLatitude == null || point.latitude > this.maxLatitude) {
            this.maxLatitude = point.latitude;
        }
        if (this.minLatitude == null || point.latitude < this.minLatitude) {
            this.minLatitude = point.latitude;
        }
        if (this.minLongitude == null || point.longitude < this.minLongitude) {
            this.minLongitude = point.longitude;
        }
        if (this.maxLongitude == null || point.longitude > this.maxLongitude) {
            this.maxLongitude = point.longitude;
        }
    }

    public void addPoint(LatLng point) {
        this.updateRunnable.placeMarker(point);
    }

    public void clearTrack() {
        // The map clearing is posted to the UI thread, while the fields below are reset at once on
        // the calling thread. refreshRecent runs before the point list is emptied.
        this.mapFragment.getActivity().runOnUiThread(new MapClearTask(this));
        this.clearPolylines();

        this.pointCount = 0;
        this.polyline = null;
        this.maxLatitude = this.minLatitude = this.minLongitude = this.maxLongitude = null;
        this.refreshRecent();
        this.points.clear();
        this.marker = null;
    }

    public void clearPolylines() {
        for (com.google.android.gms.maps.model.Marker polyline : this.polylines) {
            polyline.remove();
        }
        this.polylines.clear();
    }

    public void startUpdates() {
        this.autoFollow = true;
        // The runnable is removed before it is posted, so at most one copy of it is queued.
        this.handler.removeCallbacks(this.updateRunnable);
        this.handler.post(this.updateRunnable);
    }


    public void pauseUpdates() {
        this.handler.removeCallbacks(this.updateRunnable);
    }

    public void onLocation(Location loc) {
        // The location is handed to a task that runs on the UI thread.
        this.mapFragment.getActivity().runOnUiThread(new RecentLocationCameraTask(this, loc));
    }

}
