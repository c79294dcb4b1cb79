/*
 * Maps the checked tab of the profile's tab group to a sport type on the activity, then asks the
 * activity to refresh its content.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

class RunProfileTabListener implements TabGroupListener {
	final RunProfileActivity activity;
	
	RunProfileTabListener(RunProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChecked(StravaTabGroup tabGroup, RadioButton tab, int tabIndex) {
		// Index 1 selects cycling; index 0 and every other index fall back to running, so a tab at
		// index 2 would also show running.
		switch (tabIndex) {
		//Run
		case 0:
			this.activity.setActivityType(SportType.RUNNING);
		break;
		//Bike
		case 1:
			this.activity.setActivityType(SportType.CYCLING);
		break;
		//default - the else.
		default:
			this.activity.setActivityType(SportType.RUNNING);
		break;
		}
		// Runs after every branch, so the content always follows the type just set.
		this.activity.refreshContent();
	}
}
