/*
 * Lists the navigation tabs, each with a fixed id and the resources for its title, dropdown text
 * and icon. The mutable position starts at -1 until NavigationSpinnerAdapter sets it to the tab's
 * index in the dropdown, and NavigationUtils.selectTab hands it to the ActionBar. Because it lives
 * on enum constants, every adapter shares position.
 */
package com.garrovik.ui;

import com.garrovik.run.R;

public enum NavTab {

	RECORD(0, R.string.nav_record_title, R.string.nav_record_menu, R.drawable
			.actionbar_record),
	ACTIVITY(1, R.string.nav_activities_title, R.string.nav_activities_menu, R.drawable.actionbar_feed),
	PROFILE(2, R.string.nav_profile_title, R.string.nav_profile_menu, R.drawable.actionbar_profile),
	EXPLORE(3, R.string.nav_explore_title, R.string.nav_explore_menu, R.drawable.actionbar_explore),
	CHALLENGES(4, R.string.nav_challenges_title, R.string.nav_challenges_menu, R.drawable.actionbar_challenges),
	TRAINING_VIDEOS(5, R.string.nav_training_videos_title, R.string.nav_training_videos_menu, R.drawable.actionbar_training_videos),
	PREMIUM(6, R.string.nav_premium_title, R.string.nav_premium_menu, R.drawable.actionbar_gopremium);

	final int id;
	final int titleRes;
	final int menuRes;
	final int iconRes;
	int position;

	NavTab(int id, int titleRes, int menuRes, int iconRes) {
		this.id = id;
		this.titleRes = titleRes;
		this.menuRes = menuRes;
		this.iconRes = iconRes;
		this.position = -1;
	}

}
