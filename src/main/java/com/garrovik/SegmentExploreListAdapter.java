/*
 * Builds each row of the segment explore list. A row shows the segment name, then a line that
 * joins the distance, in miles or kilometres depending on the unit preference, with the average
 * grade. For rides it adds a climb category icon on the right, and a pin matching the map on the
 * left. Android may hand back an existing row view to reuse, so every field is set again on each
 * call to keep old values from showing.
 */
package com.garrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.data.SegmentExplore;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

class SegmentExploreListAdapter extends ArrayAdapter<SegmentExplore> {

    final SegmentExploreListActivity activity;

	/**
	 * Create an adapter for the list.
	 */
	SegmentExploreListAdapter(SegmentExploreListActivity activity, Context context, int resource, SegmentExplore[] objects) {
		super(context, resource, objects);
        this.activity = activity;
	}
	
	@Override
	public View getView(int position, View listRow, ViewGroup parent) {

		// A recycled row skips inflation. New rows are inflated with no parent, so the layout
		// root's own layout params are not applied.
		if (listRow == null) {
			LayoutInflater inflater = activity.layoutInflater;
			listRow = inflater.inflate(R.layout.segment_explore_list_item, null);
		}

		SegmentExplore se = getItem(position);

		TextView tv = (TextView) listRow.findViewById(R.id.segment_explore_list_item_text1);
		tv.setText(se.getName());

		tv = ((TextView) listRow.findViewById(R.id.segment_explore_list_item_text2));

        final String distanceString;
        // The segment distance is converted to the user's unit before formatting, and the resource
        // string adds the unit label.
        if (StravaPreference.isStandardUnits()) {
            double distanceMiles = GeoUtils.metersToMiles(se.getDistance());
            distanceString = activity.getResources().getString(R.string.stat_miles, DateFormatter.formatDistance(distanceMiles));
        } else {
            double distanceKilometers = GeoUtils.metersToKilometers(se.getDistance());
            distanceString = activity.getResources().getString(R.string.stat_km, DateFormatter.formatDistance(distanceKilometers));
        }

		String grade = DateFormatter.formatGrade(se.getAverageGrade());
		// The distance and the grade are merged into one line through a single format string, so
		// their order comes from the resource.
		tv.setText(activity.getResources().getString(R.string.map_activity_distance_grade_format, distanceString, grade));

		ImageView iv = (ImageView) listRow.findViewById(R.id.segment_explore_list_item_right_image);
        // Climb categories 1 to 5 map onto the icons in reverse: 1 shows cat4, 2 cat3, 3 cat2, 4
        // cat1 and 5 the hc icon. Any other value shows cat0, and so does every row of a non-ride
        // list.
        if (activity.isRide) {
			int climbCat = getItem(position).getClimbCategory();
			if (climbCat == 1) {
				iv.setImageResource(R.drawable.icon_cat4);
			} else if (climbCat == 2) {
				iv.setImageResource(R.drawable.icon_cat3);
			} else if (climbCat == 3) {
				iv.setImageResource(R.drawable.icon_cat2);
			} else if (climbCat == 4) {
				iv.setImageResource(R.drawable.icon_cat1);
			} else if (climbCat == 5) {
				iv.setImageResource(R.drawable.icon_cathc);
			} else {
				iv.setImageResource(R.drawable.icon_cat0);
			}
		} else {
			iv.setImageResource(R.drawable.icon_cat0);
		}

        iv = (ImageView) listRow.findViewById(R.id.segment_explore_list_item_left_image);
        // Only the first pinIcons.length rows get a pin, as on the map; later rows show none.
        iv.setImageResource(position < activity.pinIcons.length ? activity.pinIcons[position] : 0);

		return listRow;
	}
}
