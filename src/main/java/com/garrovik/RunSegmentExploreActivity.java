/*
 * Segment explore screen for runs: supplies RunSegmentExploreTypeListener as the type radio
 * listener and RUN as the default activity type.
 */
package com.garrovik;

import android.widget.RadioGroup;

import com.garrovik.data.RunOrCycleActivityType;

public class RunSegmentExploreActivity extends SegmentExploreActivity {

	@Override
	protected RadioGroup.OnCheckedChangeListener createTypeListener() {
		return new RunSegmentExploreTypeListener(this);
	}

	@Override
	protected RunOrCycleActivityType defaultActivityType() {
		return RunOrCycleActivityType.RUN;
	}
}
