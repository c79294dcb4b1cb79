package com.garrovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.DateFormatter;

/**
 * A view that displays the time spent in each training zone, with a label,
 * a bar sized relative to the longest zone and the duration per zone.
 */
public class CyclingTrainingVideoZonesView extends LinearLayout {

	/**
	 * The inflater is taken from the view's own context, so it is ready before the constructor
	 * body runs.
	 */
	private final LayoutInflater inflater = (LayoutInflater)getContext().
		getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	private final ViewGroup labelsLayout;
	private final ViewGroup zonesLayout;
	private final ViewGroup timesLayout;

	/**
	 * Labels, times and bars all use this height, so the three columns line up row for row.
	 */
	private final int zoneHeight;
	private final int zoneMargin;

	/**
	 * Times in milliseconds. Index i also indexes zoneColors and zoneLabels, so both arrays must
	 * be at least as long as this one.
	 */
	private int[] zones;
	private final String[] zoneColors;
	private final String[] zoneLabels;

	public CyclingTrainingVideoZonesView(Context context) {
		this(context, null);
	}

	public CyclingTrainingVideoZonesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate the layout and set up the common views
		View trainingZonesView =
			inflater.inflate(R.layout.cycling_training_video_zones_breakdown, this, true);
		labelsLayout = (ViewGroup)trainingZonesView.findViewById(R.id.cycling_training_labels_layout);
		zonesLayout = (ViewGroup)trainingZonesView.findViewById(R.id.cycling_training_zones_view_layout);
		timesLayout = (ViewGroup)trainingZonesView.findViewById(R.id.cycling_training_times_view_layout);

		setOrientation(LinearLayout.HORIZONTAL);

		// Set up default values
		zoneHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26,
			getResources().getDisplayMetrics());
		zoneMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
			getResources().getDisplayMetrics());

		zoneColors = getContext().getResources().getStringArray(R.array.cycling_training_video_colors);
		zoneLabels = getContext().getResources().getStringArray(R.array.cycling_training_video_zones);
	}

	/**
	 * Sets the zones
	 * @param zones array of times spent in each zone, in milliseconds
	 */
	public void setZones(int[] zones) {
		this.zones = zones;
		populate();
	}

	/**
	 * Populate the view with the previously given data
	 */
	private void populate() {
		// Clearing first makes each setZones call replace the rows instead of adding to them. Null
		// or empty input leaves the view blank.
		labelsLayout.removeAllViews();
		zonesLayout.removeAllViews();
		timesLayout.removeAllViews();

		if (zones == null || zones.length == 0) {
			return;
		}

		// Get max time value to set up zones
		int maxZone = -1;
		for (int zone : zones) {
			maxZone = Math.max(maxZone, zone);
		}

		if (maxZone == -1) {
			AppLog.verbose("CyclingTrainingVideoZonesView", "Invalid max zone set, not drawing " +
				"the training zones");
			return;
		}

		for (int i = 0; i < zones.length; i++) {
			labelsLayout.addView(createLabel(i));
			// A bar's weight is its time and the row's weight sum is the longest time. For
			// example, {30000, 60000} draws half-width and full-width bars.
			zonesLayout.addView(createZoneView(i, zones[i], maxZone));
			timesLayout.addView(createTimeView(zones[i]));
		}
	}

	/**
	 * Returns a text view to use as a zone label.
	 */
	private TextView createLabel(int zoneNum) {
		TextView label = new TextView(getContext());
		label.setLayoutParams(createLabelParams());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextAppearance(getContext(), R.style.BodyCopy);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setText(zoneLabels[zoneNum]);

		return label;
	}

	/**
	 * Returns a text view to use below a zone to present the amount of time spent in that zone
	 */
	private TextView createTimeView(int zone) {
		TextView label = new TextView(getContext());
		label.setLayoutParams(createLabelParams());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextAppearance(getContext(), R.style.BodyCopyLightText);
		if (zone > 0) {
			// Integer division drops partial seconds, so 90500 ms shows as 90 seconds. Zero and
			// negative times show "0:00".
			label.setText(DateFormatter.formatDuration(zone/1000));
		} else {
			label.setText("0:00");
		}
		return label;
	}

	/**
	 * Returns a view with a single training zone
	 */
	private View createZoneView(int zoneNum, int zoneValue, int maxZone) {
		// Set up the zone layout, which is a linear layout that will contain just the single
		// zone view representing the appropriate portion of training time
		LinearLayout zoneLayout =
			(LinearLayout)inflater.inflate(R.layout.training_zone_layout, null);

		// Present the zone view with a width weighted by its time and a height
		// that keeps it centered within the layout
		View zone = zoneLayout.findViewById(R.id.training_zone_view);
		LinearLayout.LayoutParams zoneParams =
			(LinearLayout.LayoutParams)zone.getLayoutParams();
		zoneParams.weight = zoneValue;
		// The bar plus its two margins adds up to zoneHeight, e.g. 26dp - 2*1dp = 24dp of bar.
		zoneParams.height = zoneHeight - 2*zoneMargin;
		zoneParams.gravity = Gravity.CENTER_VERTICAL;
		zoneParams.topMargin = zoneMargin;
		zoneParams.bottomMargin = zoneMargin;
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
		// entry must be a colour string such as "#RRGGBB".
		zone.setBackgroundColor(Color.parseColor(zoneColors[zoneNum]));
		zone.setLayoutParams(zoneParams);

		// The weight sum is the longest zone time, so the zone view fills
		// the part of the row that matches its share of that time.
		zoneLayout.setWeightSum(maxZone);

		return zoneLayout;
	}

	private LinearLayout.LayoutParams createLabelParams() {
		return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, zoneHeight);
	}
}
