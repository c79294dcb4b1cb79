/*
 * Provides view helpers: one sets a TextView's text by id, and the others move a Google Map camera
 * so that the bounding box of an activity or segment fills the view. Both recenter methods take
 * the box and the start point from their model and pass them to recenterOnBounds.
 */
package com.garrovik.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.data.Activity;
import com.garrovik.data.Segment;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;

public class ViewHelper {
    /**
     * The view found under id must be a TextView, or the cast fails.
     */
    public static void setTextById(View root, int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void recenterOnActivity(GoogleMap map, Activity activity, int viewWidth, int viewHeight) {
        recenterOnBounds(map, activity.getMinLatitudeE6(), activity.getMinLongitudeE6(), activity.getMaxLatitudeE6(), activity.getMaxLongitudeE6(), activity.getStartLatitude(), activity.getStartLongitude(), viewWidth, viewHeight);
    }

    public static void recenterOnSegment(GoogleMap map, Segment segment, int viewWidth, int viewHeight) {
        recenterOnBounds(map, segment.getMinLatitudeE6(), segment.getMinLongitudeE6(), segment.getMaxLatitudeE6(), segment.getMaxLongitudeE6(), segment.getStartLatitude(), segment.getStartLongitude(), viewWidth, viewHeight);
    }

    /**
     * The bounds arrive as integers and are converted with GeoUtils.fromMicrodegrees. The start
     * point only decides whether the camera moves.
     */
    public static void recenterOnBounds(GoogleMap map, int minLatitude, int minLongitude, int maxLatitude, int maxLongitude, double startLatitude, double startLongitude, int viewWidth, int viewHeight) {
        AppLog.verbose("ViewHelper", "Extremities: " + minLatitude + ", " + minLongitude + ", " + maxLatitude + ", " + maxLongitude);
        // Padding is a tenth of the smaller view side, at most 40.
        int padding = Math.min(Math.min(viewWidth, viewHeight) / 10, 40);
        // A start point with a latitude or longitude of exactly 0.0 counts as an empty track and
        // leaves the camera where it was.
        boolean hasNonEmptyPath = (startLatitude == 0.0d || startLongitude == 0.0d) ? false : true;
        if (hasNonEmptyPath) {
            AppLog.verbose("ViewHelper", "Recentering map to track");
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(GeoUtils.fromMicrodegrees(minLatitude), GeoUtils.fromMicrodegrees(minLongitude)), new LatLng(GeoUtils.fromMicrodegrees(maxLatitude), GeoUtils.fromMicrodegrees(maxLongitude))), viewWidth, viewHeight, padding));
            return;
        }
        AppLog.verbose("ViewHelper", "Track is empty");
    }
}
