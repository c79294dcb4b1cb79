/*
 * Shows one statistic as a value, a unit and an optional label, by inflating the stat layout into
 * this RelativeLayout and filling its three text views. Each typed setter picks a unit from
 * StravaPreference or a caller flag, converts the number with GeoUtils where needed, formats it
 * with DateFormatter and passes everything to setStatText, which every display path goes through.
 * The lowercaseUnits flag is the only state the setters share. The constructor may override the
 * value's text size from a style referenced in XML.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovik.AttrIds;
import com.garrovik.data.ActivityType;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

import java.util.Locale;

/**
 * This is a custom view that will display:
 * <ul>
 *   <li>a stat's label</li>
 *   <li>a stat's unit</li>
 *   <li>a stat's value</li>
 * </ul>
 */
public class StatView extends RelativeLayout {
	/**
	 * When true, setStatText lowercases the unit string with the default locale instead of setting
	 * the unit resource directly; subclasses can switch it on.
	 */
	protected boolean lowercaseUnits = false;

	public StatView(Context context) {
		// Chains to the three-argument constructor with no attributes and no default style, so the
		// text-size override is skipped.
		this(context, null, 0);
	}

	public StatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Inflation has to come first: the text-size step below looks up R.id.stat_value, which exists
	 * only once the layout is inside this view.
	 */
	public StatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
		
		// Index 0 of AttrIds.StatView is read as a resource id that points at a style; defStyle is
		// passed as the default style attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StatView, defStyle, 0);
		try {
			// Without the attribute, the value keeps whatever text size the inflated layout gives
			// it.
			if (a.hasValue(0)) {
				// Retrieve the given resource
				int textSizeResId = a.getResourceId(0, -0x01);
				
				// Now retrieve the text size attribute from within this style
				TypedArray textSize = context.getTheme().obtainStyledAttributes(textSizeResId, new int[] { android.R.attr.textSize });
				try {
					// getDimension returns pixels, which is why the size is applied with
					// COMPLEX_UNIT_PX; -1 is returned when the referenced style has no textSize.
					float statSize = textSize.getDimension(0, -1);
					
					// Now set the text size to the correct size
					((TextView) findViewById(R.id.stat_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, statSize);
				} finally {
					// Recycled in finally so the typed array is released even if the lookup or
					// cast throws.
					textSize.recycle();
				}
			}
		} finally {
			a.recycle();
		}
	}
	
	/**
	 * Subclasses can override this to inflate a different layout, which needs stat_value and
	 * stat_units; stat_label may be absent.
	 */
	protected void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stat, this);
	}
	
	/**
	 * Unlike the constructor's pixel-based path, this sets the size in scaled pixels.
	 */
	@Deprecated
	public void setStatTextSizeInSP(float statTextSize) {
		TextView stat = (TextView) findViewById(R.id.stat_value);
		stat.setTextSize(TypedValue.COMPLEX_UNIT_SP, statTextSize);
	}
	
	/***
	 * Setters that take measurement/value, formatting the text appropriate to 
	 * what they are and setting the appropriate label and unit string for standard vs. metric
	 * value displays
	 */
	public void setElevationGain(double elevationGain) {
		// The unit preference is read at call time, so a change in preference shows only after the
		// setter is called again.
		if (StravaPreference.isStandardUnits()) {
			setStat(DateFormatter.formatElevation(GeoUtils.metersToFeet(elevationGain)), 
					R.string.unit_caps_feet, R.string.label_elev_gain);
		} else {
			setStat(DateFormatter.formatElevation(elevationGain), R.string.unit_caps_meters, R.string.label_elev_gain);
		}
	}
	public void setMaxElevation(double maxElevation) {
		if (StravaPreference.isStandardUnits()) {
			setStat(DateFormatter.formatElevation(GeoUtils.metersToFeet(maxElevation)),
					R.string.unit_caps_feet, R.string.label_max_elev);
		} else {
			setStat(DateFormatter.formatElevation(maxElevation), R.string.unit_caps_meters, R.string.label_max_elev);
		}
	}
	public void setMovingTime(long movingTime) {
		// Durations have no unit text, so unit_empty is used and the value is not converted.
		setStatText(DateFormatter.formatDuration(movingTime), R.string.unit_empty, R.string.label_activity_moving_time, null);
	}
	
	public void setAverageSpeed(double avgSpeed) {
		if (StravaPreference.isStandardUnits()) {
			setStat(DateFormatter.formatSpeed(GeoUtils.metersPerSecondToMph(avgSpeed)),
					R.string.unit_caps_mph, R.string.label_avg_speed);
		} else {
			setStat(DateFormatter.formatSpeed(GeoUtils.metersPerSecondToKph(avgSpeed)),
					R.string.unit_caps_kmh, R.string.label_avg_speed);
		}
	}

	public void setMaxSpeed(double maxSpeed) {
		if (StravaPreference.isStandardUnits()) {
			setStat(DateFormatter.formatSpeed(GeoUtils.metersPerSecondToMph(maxSpeed)),
					R.string.unit_caps_mph, R.string.label_max_speed);
		} else {
			setStat(DateFormatter.formatSpeed(GeoUtils.metersPerSecondToKph(maxSpeed)),
					R.string.unit_caps_kmh, R.string.label_max_speed);
		}
	}
	
	public void setAveragePace(double pace) {
		boolean standardUnits = StravaPreference.isStandardUnits();
		// formatPace receives the unit flag and the resources and does any conversion itself; the
		// raw pace is passed unchanged.
		setStat(DateFormatter.formatPace(pace, standardUnits, getResources()),
				(standardUnits ? R.string.unit_per_mile : R.string.unit_per_km), R.string.label_avg_pace);
	}

	public void setFastestSplit(double fastestPace) {
		boolean standardUnits = StravaPreference.isStandardUnits();
		setStat(DateFormatter.formatPace(fastestPace, standardUnits, getResources()),
				(standardUnits ? R.string.unit_per_mile : R.string.unit_per_km), R.string.label_fastest_split);
	}
	
	public void setDistance(double distance) {
		if (StravaPreference.isStandardUnits()) {
			setStat(DateFormatter.formatDistance(GeoUtils.metersToMiles(distance)), R.string.unit_caps_miles, R.string.label_distance);
		} else {
			setStat(DateFormatter.formatDistance(GeoUtils.metersToKilometers(distance)), R.string.unit_caps_km, R.string.label_distance);
		}
	}
	
	public void setAverageHeartRate(Double avgHeartRate) {
		// A null rate shows the no-decimal placeholder string; otherwise the value is formatted
		// with zero decimals.
		setStat(avgHeartRate == null ? getContext().getResources().getString(R.string.stat_uninitialized_no_decimal) : 
											DateFormatter.formatNumber(avgHeartRate, 0), 
						R.string.unit_caps_bpm, R.string.label_avg_hr);
	}

	public void setMaxHeartRate(Integer maxHeartRate) {
		setStat(maxHeartRate == null ? getContext().getResources().getString(R.string.stat_uninitialized_no_decimal) : 
											 DateFormatter.formatNumber(maxHeartRate, 0), 
						R.string.unit_caps_bpm, R.string.label_max_hr);
	}
	
	/** NB: Assumes Kilojoules */
	public void setEnergyOutput(Double energyOutput) {
		setStat(energyOutput == null ? getContext().getResources().getString(R.string.stat_uninitialized_no_decimal) : 
											 DateFormatter.formatNumber(energyOutput, 0), 
						R.string.unit_kj, R.string.label_energy_output);
	}

	public void setAveragePower(Double averagePower) {
		setStat(averagePower == null ? getContext().getResources().getString(R.string.stat_uninitialized_no_decimal) : 
				                                 DateFormatter.formatNumber(averagePower, 0), 
				        R.string.unit_watts, R.string.label_average_power);
	}

	/** Takes distance with units determined by whether standard units are requested */
	public void setDistanceWithUnits(double distance, boolean useStandard) {
		// The caller's flag decides the unit here instead of StravaPreference, and the unit
		// strings differ from those used by setDistance.
		if (useStandard) {
			setStat(DateFormatter.formatDistance(GeoUtils.metersToMiles(distance)), R.string.unit_miles, R.string.label_distance);
		} else {
			setStat(DateFormatter.formatDistance(GeoUtils.metersToKilometers(distance)), R.string.unit_km, R.string.label_distance);
		}
	}
	
	/**
	 * The standard branch converts with metersToFeet; the other branch formats the value
	 * unconverted, and either branch shows the placeholder for null.
	 */
	public void setElevationDiff(Float elevationDiff, boolean useStandard) {
		if (useStandard) {
			setStat(elevationDiff == null ? getResources().getString(R.string.stat_uninitialized_no_decimal) : 
					    				    DateFormatter.formatElevation(GeoUtils.metersToFeet(elevationDiff.floatValue())), 
					R.string.unit_feet, R.string.label_elev_diff);
		} else {
			setStat(elevationDiff == null ? getResources().getString(R.string.stat_uninitialized_no_decimal) : 
					    				    DateFormatter.formatElevation(elevationDiff.floatValue()), 
					R.string.unit_meters, R.string.label_elev_diff);
		}
	}

	public void setAverageGrade(double avgGrade) {
		setStat(DateFormatter.formatPercent(avgGrade), R.string.unit_percentage, R.string.label_avg_grade);
	}
	
	/**
	 * The type key is turned into an ActivityType, and that type's display name becomes the format
	 * argument of the label.
	 */
	public void setRidden(int occurrences, String type) {
		ActivityType atype = ActivityType.getTypeFromKey(type);
		setStatText(DateFormatter.formatNumber(occurrences, 0), R.string.unit_empty, R.string.label_ridden, 
				DateFormatter.getActivityTypeName(getContext().getResources(), atype));
	}
	
	/**
	 * A null labelText makes setStatText use the label resource as it stands.
	 */
	public void setStat(String stat, int units, int label) {
		setStatText(stat, units, label, null);
	}
	
	/**
	 * Used to display a stat.
	 * 
	 * @param stat the stat's value
	 * @param unitsResourceId the stat's units
	 * @param labelResourceId the stat's label
	 * @param labelText argument for the label format, or null to use the label as is
	 */
	public void setStatText(String stat, int unitsResourceId, int labelResourceId, String labelText) {
			// Views are looked up on every call rather than cached.
			TextView statView = (TextView)findViewById(R.id.stat_value);
			TextView unitsView = (TextView)findViewById(R.id.stat_units);
			TextView labelView = (TextView)findViewById(R.id.stat_label);
			
			statView.setText(stat);
			
			// Lowercasing needs the resolved string; the other branch lets the TextView resolve
			// the resource id.
			if (lowercaseUnits) {
				unitsView.setText(getResources().getString(unitsResourceId).toLowerCase(Locale.getDefault()));
			} else {
				unitsView.setText(unitsResourceId);
			}
			
			// The label view may be missing from the layout
			if (labelView != null) {
				// With a labelText, the label resource acts as a format string, so a label
				// containing a placeholder gets the activity type name filled in.
				if (labelText == null) {
					labelView.setText(labelResourceId);
				} else {
					labelView.setText(getContext().getResources().getString(labelResourceId, labelText));
				}
			}
	}
	
}
