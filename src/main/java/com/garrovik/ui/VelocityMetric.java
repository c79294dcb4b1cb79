/*
 * Supplies the average-velocity series for one segment leaderboard entry inside SegmentChartModel.
 * The headline value is the entry's distance divided by its elapsed time, while the plotted points
 * come from the stream named velocity_smooth through the inherited StreamSeries code. Description
 * and value text go through DateFormatter, which takes whether the host includes cycling and the
 * standard-units preference.
 */
package com.garrovik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.garrovik.data.SegmentLeaderboard;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.util.DateFormatter;

/**
 * VelocityMetric shows the average velocity, distance over elapsed time
 */
class VelocityMetric extends SegmentChartModel.StreamSeries {
	final SegmentChartModel host;
	private Paint paint = SegmentChartModel.createSeriesPaint(-2013233226);

	VelocityMetric(SegmentChartModel host, SegmentLeaderboard.Entry entry, SegmentChartModel.StreamMap streams) {
        // host.super is needed because StreamSeries is an inner class of SegmentChartModel, so its
        // outer instance must be given explicitly.
        host.super(entry, streams);
		this.host = host;
    }

	@Override
	public float getMinimum() {
		// Fixed at zero rather than taken from the data.
		return 0f;
	}

	@Override
    String streamName() {
		return "velocity_smooth";
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public Float getValue() {
		return entry.getDistance() / entry.getElapsedTime();
	}

	@Override
	public String getDescription(Resources resources) {
		return DateFormatter.getVelocityLabel(resources, host.includesCycling, StravaPreference.isStandardUnits());
	}

	@Override
	public Drawable getIconDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.segment_timer);
	}

	@Override
	protected String formatValue(Float value, Resources resources) {
		return DateFormatter.formatVelocity(value, host.includesCycling, StravaPreference.isStandardUnits(), resources);
    }

	@Override
	public Drawable getDotDrawable(Resources resources) {
		return resources.getDrawable(R.drawable.segment_timer_dot);
	}
}
