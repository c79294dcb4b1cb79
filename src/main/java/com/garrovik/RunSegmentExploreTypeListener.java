/*
 * Switches the segment explore screen between run and ride segments when its radio group selection
 * changes, then reloads the segments.
 */
package com.garrovik;

import android.view.View;
import android.widget.RadioGroup;

import com.garrovik.data.RunOrCycleActivityType;

class RunSegmentExploreTypeListener implements RadioGroup.OnCheckedChangeListener {
	final RunSegmentExploreActivity activity;
	
	RunSegmentExploreTypeListener(RunSegmentExploreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View selectedRidio = group.findViewById(checkedId);
		// The checked button's tag must be an Integer: 0 means run and any other value means
		// cycling, so tag 1 or 2 both pick cycling. A button with no tag makes this unboxing throw
		// a NullPointerException.
		int tabIndex = ((Integer)(selectedRidio.getTag()));
		if (tabIndex == 0) {
			// Run
			this.activity.setActivityType(RunOrCycleActivityType.RUN);
		} else {
			// Ride
			this.activity.setActivityType(RunOrCycleActivityType.CYCLING);
		}
		
		this.activity.refreshSegments();
	}
}
