/*
 * Forwards a tab's check change to its group as setCheckedTab with that tab's index, unless the
 * group's suppressCallbacks flag is set; both checking and unchecking trigger it.
 */
package com.garrovik.ui;

import android.widget.CompoundButton;

class TabCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final StravaTabGroup group;

    TabCheckedChangeListener(StravaTabGroup group) {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!group.suppressCallbacks) {
            group.setCheckedTab(group.indexOfTab(compoundButton));
        }
    }
}
