/*
 * Builds the info window body for a segment marker on the map. It looks up the effort the map
 * screen stores under the marker's id, inflates a callout layout, and fills in the segment name,
 * its distance in miles or km with the average grade, and, for rides, a climb category icon.
 * Returning null from getInfoWindow lets the map keep its default frame around these contents.
 */
package com.garrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.data.ActivityType;
import com.garrovik.data.Effort;
import com.garrovik.data.Segment;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

class MapCalloutAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
    final MapActivity mapActivity;
    /**
     * Set once at construction, so every callout this adapter builds uses the same units.
     */
    final boolean imperial;

    MapCalloutAdapter(MapActivity mapActivity, boolean imperial) {
        this.mapActivity = mapActivity;
        this.imperial = imperial;
    }

    @Override
    public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
        View view = null;
        Effort effort = mapActivity.effortsByMarkerId.get(marker.getId());
        // With no effort for the marker, a warning is logged and null is returned, which lets the
        // map fall back to its default contents.
        if (effort == null) {
            AppLog
                    .warn("MapActivity", "Could not find effort for marker id "
                            + marker.getId());
        } else {
            Segment segment = effort.getSegment();
            LayoutInflater inflater = (LayoutInflater) mapActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.map_callout, null);

            // Title
            TextView title = (TextView) view
                    .findViewById(R.id.map_callout_title);
            title.setText(effort.getSegment().getName());

            // Distance & grade
            double distance;
            if (imperial) {
                distance = GeoUtils.metersToMiles(segment.getDistance());
            } else {
                distance = GeoUtils.metersToKilometers(segment.getDistance());
            }
            // The formatted number goes into the stat_miles or stat_km string, which is then
            // nested in the distance-and-grade format together with the formatted grade.
            String distanceText = mapActivity.getResources().getString(
                    (imperial ? R.string.stat_miles : R.string.stat_km),
                    DateFormatter.formatDistance(distance));
            String distanceGradeText = mapActivity.getResources().getString(
                    R.string.map_activity_distance_grade_format, distanceText,
                    DateFormatter.formatGrade(segment.getAverageGrade()));
            TextView subtitle = (TextView) view
                    .findViewById(R.id.map_callout_subtitle);
            subtitle.setText(distanceGradeText);

            // Category
            ImageView categoryIcon = (ImageView) view
                    .findViewById(R.id.map_callout_category_icon);
            // The icon shows only for ride activities with a category above zero; that category
            // value indexes MapActivity.categoryIconIds directly, so it must fall within that
            // array.
            if (!mapActivity.activityType.equals(ActivityType.RIDE.getKey())
                    || segment.getClimbCategoryDescription() <= 0) {
                categoryIcon.setVisibility(View.GONE);
            } else {
                categoryIcon.setVisibility(View.VISIBLE);
                categoryIcon.setImageResource(MapActivity.categoryIconIds[segment
                        .getClimbCategoryDescription()]);
            }
        }

        return view;
    }

    @Override
    public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
        return null;
    }
}
