package com.garrovik;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.data.LiveAthlete;
import com.garrovik.data.LiveAthlete.ActivityStatus;
import com.garrovik.data.StravaUnitType;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;
import com.garrovik.util.Precision;
import com.garrovik.util.UnitFormatter;
import com.garrovik.util.UnitFormatterFactory;

/**
 * Builds rows for the live athletes list, taking units and the fragment from the outer list.
 */
class LiveAthleteAdapter  extends SectionedListAdapter {

	// Outer list instance
	final LiveAthleteList list;

	LiveAthleteAdapter(LiveAthleteList l) {
		super(l);
		list = l;
	}
	
	/**
	 * Bind the section header text and count for the given position.
	 */
	@Override
	protected void bindItemView(View view, int position) {
		TextView header = (TextView)view.findViewById(R.id.athlete_list_header_text);
		TextView count = (TextView)view.findViewById(R.id.athlete_list_header_count);
		bindSectionHeader(position, header, count);
	}
	
	@Override
	protected void bindSectionHeader(View view, int position, boolean visible) {
		// Header text and count are bound even when the header is hidden, so a recycled view shows
		// this position's header when made visible.
		bindItemView(view, position);
		final View headerLayout = view.findViewById(R.id.athlete_list_header);
		headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	// Method required to be overridden by subclasses of SectionedListAdapter, in order to display rows in Live Athletes list
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		// A recycled convertView is reused; a row is inflated only when none is given.
		View view = convertView;
		
		// Create a row
		if(view == null) {
			LayoutInflater inflater = list.fragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.athlete_list_item_live, null);
		}
		
		// Set the item
		LiveAthlete athlete = (LiveAthlete)getItem(position);
		
		// Set the main part of the view using the default binder
		list.bindAthleteView(athlete, view);
		
		// Set the tag so the click listener knows the ID of the person clicked on
		view.setTag(athlete);
		
		// Set the live icon and the stats
		ActivityStatus status = athlete.getActivityStatus();
		// start time (in seconds) = updated_at - elapsed time 
		long startTime = status.getUpdatedAt() - status.getElapsedTime();
		
		float distance = athlete.getActivityStatus().getDistance();
		// Distance arrives in meters and is converted by the unit choice fixed when the list was
		// created.
		double value = (list.useImperial)
			? GeoUtils.metersToMiles(distance) 
			: GeoUtils.metersToKilometers(distance);
		String distanceString = list.fragment.getResources().getString(
				(list.useImperial) 
					? R.string.stat_miles
					: R.string.stat_km,
					DateFormatter.formatNumber(value));
		
		TextView statDistance = (TextView)view.findViewById(R.id.athlete_list_item_stat_distance);
		statDistance.setText(distanceString);

		// UnitFormatter to format "5:00 PM"
		UnitFormatter startTimeFormatter = UnitFormatterFactory.getFormatterUnchecked(list.fragment.getActivity(), StravaUnitType.TIME_OF_DAY, StravaPreference.isStandardUnits());
		
		TextView statStartTime = (TextView)view.findViewById(R.id.athlete_list_item_start_text);
		// startTime is in seconds; times 1000L gives milliseconds in long arithmetic, e.g.
		// 1,400,000,000 s becomes 1,400,000,000,000 ms.
		statStartTime.setText(list.fragment.getResources().getString(R.string.athlete_list_live_athlete_start_text,startTimeFormatter.formatValue(startTime * 1000L,Precision.INTEGRAL)));
		
		ImageView typeIcon = (ImageView)view.findViewById(R.id.athlete_list_item_type);
		TextView statPace = (TextView)view.findViewById(R.id.athlete_list_item_stat_pace);

		// Type 1 gets the bike icon and no pace; every other type gets the run icon and a pace.
		if ( status.getActivityType() == 1) {
			// Hide the pace element for rides, it does not make sense
			statPace.setVisibility(View.GONE);
			typeIcon.setImageResource(R.drawable.feed_icon_bike);
		} else {
			typeIcon.setImageResource(R.drawable.feed_icon_run);
			statPace.setVisibility(View.VISIBLE);
			// Set the pace
			float pace = (status.getElapsedTime() > 0) ? 
					status.getDistance() / status.getElapsedTime()
					: 0;
			// Pace is meters per elapsed second, e.g. 3000 m in 600 s gives 5.0; zero elapsed time
			// gives 0 rather than an infinite or NaN value.
			statPace.setText(DateFormatter.formatPace(pace, list.useImperial, list.fragment.getResources()));
		}
		return view;
    }

	@Override
	public long getItemId(int position) {
		LiveAthlete athlete = (LiveAthlete) getItem(position);
		return athlete.getId().intValue();
	}
}
