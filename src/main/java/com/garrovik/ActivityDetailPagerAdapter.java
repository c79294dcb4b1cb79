/*
 * Builds the fragments for an activity's detail pager from data read off the owning
 * ActivityActivity: ActivitySummaryFragment, ActivityAchievementsSegmentsFragment,
 * ActivityChartsFragment, ActivityHeartRateZonesFragment and ActivityPacePowerZonesFragment, in
 * that order. Three flags decide how many pages exist. Each setter calls notifyDataSetChanged only
 * when its flag really changes, so the pager is not refreshed needlessly.
 */
package com.garrovik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

class ActivityDetailPagerAdapter extends SynchronizedFragmentPagerAdapter {
	public ActivityDetailPagerAdapter( ActivityActivity activity, FragmentManager fm ) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		final StravaBaseFragment fragment;
		switch (position) {
		case 0: fragment = ActivitySummaryFragment.newInstance( activity.expectedAchievementCount ); break;
		case 1: fragment = ActivityAchievementsSegmentsFragment.newInstance( activity.getActivityTypeKey() ); break;
		case 2: fragment = ActivityChartsFragment.newInstance( activity.getActivityTypeKey() ); break;
		case 3: fragment = new ActivityHeartRateZonesFragment(); break;
		case 4: fragment = ActivityPacePowerZonesFragment.newInstance( activity.getActivityTypeKey() ); break;
		// Positions outside 0..4 return null. getCount never exceeds 5, so this case is not
		// reached within the reported count.
		default: fragment = null; break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() {
		// Before the activity has loaded, only the first page shows. With pace zones shown, all
		// five show whatever the heart-rate flag is. Otherwise there are four pages with
		// heart-rate zones and three without. Because pages are positional, page 4 can only appear
		// together with page 3.
		return !hasLoadedActivity ? 1
				: showPaceZones ? 5
				: showHeartRateZones ? 4
				: 3;
	}
	
	public void setShowHeartRateZones( boolean showHeartRateZones ) {
		if (this.showHeartRateZones != showHeartRateZones) {
			this.showHeartRateZones = showHeartRateZones;
			notifyDataSetChanged();
		}
	}
	
	public void setShowPaceZones( boolean showPaceZones ) {
		if ( this.showPaceZones != showPaceZones ) {
			this.showPaceZones = showPaceZones;
			notifyDataSetChanged();
		}
	}
	
	public void setHasLoadedActivity( boolean hasLoadedActivity ) {
		if ( this.hasLoadedActivity != hasLoadedActivity ) {
			this.hasLoadedActivity = hasLoadedActivity;
			notifyDataSetChanged();
		}
	}

	/**
	 * All three flags start true, so until a setter changes them the pager reports five pages.
	 */
	private boolean showHeartRateZones = true;
	private boolean showPaceZones = true;
	boolean hasLoadedActivity = true;
	final ActivityActivity activity;
}
