/*
 * Builds the body of a marker's info window. It looks up the marker's segment in the activity's
 * marker-id map and fills the callout layout with the name, the distance and grade text and, for
 * cycling only, a climb-category icon. Content goes through getInfoContents because getInfoWindow
 * returns null, so the map keeps its default window frame.
 */
package com.garrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

class CalloutAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
  final  SegmentExploreActivity activity;
  final  boolean useMiles;
  final  RunOrCycleActivityType activityType;

  CalloutAdapter(SegmentExploreActivity activity, boolean useMiles,
      RunOrCycleActivityType activityType) {
    this.activity = activity;
    this.useMiles = useMiles;
    this.activityType = activityType;
  }

  @Override
  public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
    com.garrovik.data.ISegment seg = activity.segmentsByMarkerId.get(marker.getId());
    // A marker with no entry in segmentsByMarkerId only gets a log line. Returning null then
    // leaves the map to its default contents.
    if (seg == null) {
      AppLog.warn(SegmentExploreActivity.LOG_TAG, "Could not find segment for marker id " + marker.getId());
      return null;
    }

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.map_callout, null);

    TextView title = (TextView) view.findViewById(R.id.map_callout_title);
    title.setText(seg.getName());

    // The segment distance is in meters. It is converted by the useMiles flag, which showResults
    // takes from the units preference, so 1609 m shows as about 1 mile or 1.6 km.
    double distance = this.useMiles ?
        GeoUtils.metersToMiles(seg.getDistance()) : GeoUtils.metersToKilometers(seg.getDistance());
    String distanceString = activity.getResources().getString(
        this.useMiles ? R.string.stat_miles : R.string.stat_km, DateFormatter.formatDistance(distance));
    String distanceAndGrade = activity.getResources().getString(R.string.map_activity_distance_grade_format, distanceString,
        DateFormatter.formatGrade(seg.getAverageGrade()));
    TextView subtitle = (TextView) view.findViewById(R.id.map_callout_subtitle);
    subtitle.setText(distanceAndGrade);

    ImageView catIcon = (ImageView) view.findViewById(R.id.map_callout_category_icon);
    // A category of 0 shows no icon. Any higher value is used directly as an index into
    // CATEGORY_ICONS, whose six entries cover 0 through 5.
    if (this.activityType == RunOrCycleActivityType.CYCLING && seg.getClimbCategoryDescription() > 0) {
      catIcon.setVisibility(View.VISIBLE);
      catIcon.setImageResource(SegmentExploreActivity.CATEGORY_ICONS[seg.getClimbCategoryDescription()]);
    } else {
      catIcon.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
    // Don't use this one, override the above.
    return null;
  }
}
