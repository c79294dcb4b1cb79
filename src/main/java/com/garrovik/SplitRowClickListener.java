/*
 * Toggles a detail overlay for split rows. A click reads the row's Split tag and, unless that
 * split's overlay is already showing, moves the overlay to centre on the row and copies the row's
 * distance, pace, pace bar, elevation and heart rate into it. The overlay is looked up on the
 * first click and cached, and it stores the last clicked split number in its own tag, which
 * decides whether the next click opens or closes it.
 */
package com.garrovik;

import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.data.Split;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.HorizontalPercentageView;
import com.garrovik.util.DateFormatter;
import com.garrovik.util.GeoUtils;

class SplitRowClickListener implements View.OnClickListener {
	final ActivityAchievementsSegmentsFragment fragment;
	
	SplitRowClickListener(ActivityAchievementsSegmentsFragment activity) {
		this.fragment = activity;
	}

	public void onClick(View v) {
		// Row tags must hold a Split; top and bottom are in the parent's coordinates and are used
		// to centre the overlay.
		Split split = (Split)v.getTag();
		int top = v.getTop();
		int bottom = v.getBottom();
		
		// Found through the fragment's rootView on the first click and cached, so rootView must
		// exist by then.
		if(overlayView == null) {
			overlayView = (LinearLayout)fragment.rootView.findViewById(R.id.activity_details_splits_overlay);
		}
		
		Integer tag = (Integer)overlayView.getTag();
		{
			int newPosition = split.getSplit();
			// Click on a visible detail panel to close it
			if(overlayView.getVisibility() == View.VISIBLE && tag != null && newPosition == tag) {
				overlayView.setVisibility(View.INVISIBLE);
			} else {
				// If not visible or not the current opened row detial
				if(tag == null || newPosition != tag) {
					positionDetailPanel(top, bottom);
					updateDetailPanel(v);
				}

				overlayView.setVisibility(View.VISIBLE);
			}
			// The tag is set on every click, including the closing one, so clicking that row again
			// reopens it without refilling.
			overlayView.setTag(newPosition);
		}
	}
	
	private LinearLayout overlayView;
	
	private void updateDetailPanel(View rowView) {		
		// Distance
		TextView detailDist = (TextView)overlayView.findViewById(R.id.activity_details_splits_detail_distance);
		TextView rowDist = (TextView)rowView.findViewById(R.id.activity_details_splits_row_distance);
		detailDist.setText(rowDist.getText());
		// Widths are copied so each detail value lines up under the row's column.
		detailDist.setWidth(rowDist.getWidth());
		
		// Pace
		TextView detailPace = (TextView)overlayView.findViewById(R.id.activity_details_splits_detail_pace);
		TextView rowPace = (TextView)rowView.findViewById(R.id.activity_details_splits_row_pace);
		detailPace.setText(rowPace.getText());
		detailPace.setWidth(rowPace.getWidth());
		
		// Pace bar
		HorizontalPercentageView detailPaceBar = (HorizontalPercentageView)overlayView.findViewById(R.id.activity_details_splits_detail_pace_bar);
		HorizontalPercentageView rowPaceBar = (HorizontalPercentageView)rowView.findViewById(R.id.activity_details_splits_row_pace_bar);
		
		detailPaceBar.setMax(rowPaceBar.getMax());
		detailPaceBar.setValue(rowPaceBar.getValue());
		detailPaceBar.setWidth(rowPaceBar.getWidth());
		// and just hide it
		detailPaceBar.setVisibility(View.INVISIBLE);
		
		// Elevation
		TextView detailElev = (TextView)overlayView.findViewById(R.id.activity_details_splits_detail_elev);
		HorizontalPercentageView rowElev = (HorizontalPercentageView)rowView.findViewById(R.id.activity_details_splits_row_elev);
		
		// Elevation comes from the row bar's value in meters; with standard units it is converted
		// to feet, so 100 m shows about 328 ft.
		double m = rowElev.getValue();
		if(StravaPreference.isStandardUnits()) {
			detailElev.setText(Html.fromHtml(fragment.getString(R.string.stat_bold_ft,  DateFormatter.formatNumber(GeoUtils.metersToFeet(m)))));
		} else {
			detailElev.setText(Html.fromHtml(fragment.getString(R.string.stat_bold_m, DateFormatter.formatNumber(m))));
		}
		detailElev.setWidth(rowElev.getWidth());
		
		// Heart Rate
		TextView detailHR = (TextView)overlayView.findViewById(R.id.activity_details_splits_detail_hr);
		// Without heart rate the field is GONE, so it takes no space.
		if(fragment.hasHeartRate) {
			detailHR.setVisibility(View.VISIBLE);
			HorizontalPercentageView rowHR = (HorizontalPercentageView)rowView.findViewById(R.id.activity_details_splits_row_hr);
			detailHR.setText(Html.fromHtml(fragment.getString(R.string.stat_bold_bpm, DateFormatter.formatNumber(rowHR.getValue(), 0))));
			detailHR.setWidth(rowHR.getWidth());
		} else {
			detailHR.setVisibility(View.GONE);
		}
	}

	private void positionDetailPanel(int splitTop, int splitBot) {
		// Centres the overlay on the row: top 200, bottom 260 and an overlay height of 40 give
		// round(230 - 20) = 210.
		int topMargin = Math.round(((splitBot+splitTop)/2.0f) - (overlayView.getMeasuredHeight() / 2.0f));
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)overlayView.getLayoutParams();
		params.topMargin = topMargin;
		// A layout request is needed for the new top margin to take effect.
		overlayView.requestLayout();
	}
}
