/*
 * Keeps the tab buttons on ActivityActivity in step with the pager. On each page change it
 * deselects the button chosen last time, selects the button for the new position and then asks the
 * activity to track the current page. Only the last selected button is remembered, since it is the
 * only one that needs deselecting.
 */
package com.garrovik;

import android.support.v4.view.ViewPager;
import android.view.View;

class ActivityTabPageListener extends ViewPager.SimpleOnPageChangeListener {
	ActivityTabPageListener( ActivityActivity activity ) {
		this.activity = activity;
	}

	// called with the position of the selected page
	@Override
	public synchronized void onPageSelected(int position) {
		// un-selected current tab
		if ( selectedTab == null ) {
			// With no tab recorded yet, the summary button is taken to be the selected one,
			// matching page 0 at start.
			activity.summaryButton.setSelected(false);
		} else {
			selectedTab.setSelected(false);
		}

		// select the tab corresponding to the selected page
		switch (position) {
		case 0: activity.summaryButton.setSelected(true); selectedTab = activity.summaryButton; break;
		case 1: activity.achievementsButton.setSelected(true); selectedTab = activity.achievementsButton; break;
		case 2: activity.chartsButton.setSelected(true); selectedTab = activity.chartsButton; break;
		case 3: activity.heartRateButton.setSelected(true); selectedTab = activity.heartRateButton; break;
		case 4: activity.pacePowerButton.setSelected(true); selectedTab = activity.pacePowerButton; break;
		// An unknown position leaves every button deselected and keeps the old selectedTab
		// reference.
		default: break;
		}

		// Tracking runs after the tab state is updated, on every page change.
		activity.trackCurrentPage();
	}

	private View selectedTab;
	final ActivityActivity activity;
}
