/*
 * Switches the explore type when the segmented toggle changes. It reads the checked button's
 * Integer tag, where 0 selects cycling and any other value running, then reloads segments at once
 * instead of after a delay.
 */
package com.garrovik;

import android.widget.RadioGroup;

import com.garrovik.data.RunOrCycleActivityType;

class SegmentTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
  final SegmentExploreActivity activity;

  SegmentTypeCheckListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Each toggle button's tag must be an Integer. The cast and unboxing depend on it.
    int type = ((Integer) group.findViewById(checkedId).getTag()).intValue();

    if (type == 0) {
      activity.setActivityType(RunOrCycleActivityType.CYCLING);
    } else {
      activity.setActivityType(RunOrCycleActivityType.RUN);
    }
    activity.refreshSegments();
  }
}
