package com.garrovik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.actionbarsherlock.app.ActionBar;
import com.garrovik.FeedActivity;
import com.garrovik.NewRideActivity;
import com.garrovik.PremiumActivity;
import com.garrovik.StravaApplication;

/**
 * Static helpers that build tab intents and wire the action bar's navigation list.
 */
public class NavigationUtils {

	/**
	 * Convenience method for adding the standard Strava tabs to the given action bar. Sets up the navigation callbacks to change tabs when selected. After a call
	 * to this method the current tab is set to selected
	 *
	 * @param bar      the action bar in need of Strava navigation tabs
	 * @param selected the starting tab
	 * @param stravaApp    the strava application the call originated from
	 * @param activity the primary activity that strava tabs will be added to
	 */
	public static void setupActionBar(ActionBar bar, NavTab selected, StravaApplication stravaApp, Activity activity) {
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Clears only the title flag, so the dropdown list replaces the title.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		// Building the adapter writes each NavTab.position, which selectTab needs, so it must come
		// before the call below.
		NavigationSpinnerAdapter adapter = new NavigationSpinnerAdapter(bar.getThemedContext(), selected, stravaApp);
		NavigationItemListener listener = new NavigationItemListener(selected, stravaApp, activity);
		bar.setListNavigationCallbacks(adapter, listener);
		selectTab(bar, selected);
	}

	public static void navigateUp(StravaApplication app, Activity currActivity) {
		// Up leads to the app's current tab, not to a fixed parent activity.
		Intent upIntent = NavigationUtils.createCurrentTabIntent(app);
		if (NavUtils.shouldUpRecreateTask(currActivity, upIntent)) {
			// This activity is not part of the application's task, so create a new task
			// with a synthesized back stack.
			TaskStackBuilder.from(currActivity).addNextIntent(upIntent).startActivities();
			// Finished with no transition, so the rebuilt task appears without animation.
			currActivity.finish();
			currActivity.overridePendingTransition(0, 0);
		} else {
			// This activity is part of the application's task, so simply
			// navigate up to the hierarchical parent activity.
			NavUtils.navigateUpTo(currActivity, upIntent);
		}
	}

	/**
	 * Convenience method for launching the given tab with no additional extras/flags
	 *
	 * @param tab      the NavTab of the activity to start
	 * @param stravaApp    the StravaApplication the call originated from
	 * @param activity the current activity of the call
	 */
	public static void launchTab(NavTab tab, StravaApplication stravaApp, Activity activity) {
		launchTabWithFlags(tab, stravaApp, activity, null, 0);
	}

	/**
	 * Convenience method for launching the given tab with the given extras
	 *
	 * @param tab      the NavTab of the activity to start
	 * @param stravaApp    the StravaApplication the call originated from
	 * @param activity the current activity of the call
	 * @param extras   the extra for the intent starting the activity
	 */
	public static void launchTabWithExtras(NavTab tab, StravaApplication stravaApp, Activity activity, Bundle extras) {
		launchTabWithFlags(tab, stravaApp, activity, extras, 0);
	}

	/**
	 * Convenience method for launching the given tab with the given extras and flags
	 *
	 * @param tab      the NavTab of the activity to start
	 * @param stravaApp    the StravaApplication the call originated from
	 * @param activity the current activity of the call
	 */
	public static void launchTabWithFlags(NavTab tab, StravaApplication stravaApp, Activity activity, Bundle extras, int flags) {
		Intent launchIntent = createTabIntent(tab, stravaApp);
		if (extras != null) {
			launchIntent.putExtras(extras);
		}

		// Adds to the flags set by createTabIntent; 0 leaves them unchanged.
		launchIntent.addFlags(flags);
		activity.startActivity(launchIntent);
		// No transition, so switching tabs looks instant.
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Convenience method for creating the intent of the current activity
	 *
	 * @param stravaApp the StravaApplication the call originated from
	 * @return intent of the current StravaApplication state
	 */
	public static Intent createCurrentTabIntent(StravaApplication stravaApp) {
		return createTabIntent(stravaApp.getCurrentTab(), stravaApp);
	}

	/**
	 * Convenience method for creating the intent of a Strava tab
	 *
	 * @param tab      the requested NavTab
	 * @param stravaApp    the StravaApplication the call originated from
	 * @return intent of the requested Strava tab
	 */
	public static Intent createTabIntent(NavTab tab, StravaApplication stravaApp) {
		Intent launchIntent = null;
		// A null tab falls back to the activity feed.
		NavTab currTab = tab == null ? NavTab.ACTIVITY : tab;
		// Every NavTab needs a case here. Without one, launchIntent stays null and the putExtra
		// below throws.
		switch (currTab) {
			case RECORD:
				launchIntent = new Intent(stravaApp, NewRideActivity.class);
				break;
			case ACTIVITY:
				launchIntent = new Intent(stravaApp, FeedActivity.class);
				break;
			case PROFILE:
				launchIntent = new Intent(stravaApp, stravaApp.getHomeActivityClass());
				break;
			case EXPLORE:
				launchIntent = new Intent(stravaApp, stravaApp.getExploreActivityClass());
				break;
			case PREMIUM:
				launchIntent = new Intent(stravaApp, PremiumActivity.class);
				break;
			case CHALLENGES:
				launchIntent = new Intent(stravaApp, stravaApp.getChallengesActivityClass());
				break;
			case TRAINING_VIDEOS:
				launchIntent = new Intent(stravaApp, stravaApp.getTrainingVideosActivityClass());
				break;
		}
		// Marks the launch as coming from the navigation tabs.
		launchIntent.putExtra("com.garrovik.fromNavTab", true);

		// bring an existing instance to the front, without animation
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// setFlags above replaced any earlier flags, so callers must add theirs afterwards, as
		// launchTabWithFlags does.
		return launchIntent;
	}

	/**
	 * Convenience method for setting the current tab of the activity
	 *
	 * @param bar the action bar in need of Strava navigation tabs
	 * @param tab the NavTab of the activity to start
	 */
	public static void selectTab(ActionBar bar, NavTab tab) {
		// position is set when a NavigationSpinnerAdapter is built and is -1 before that.
		bar.setSelectedNavigationItem(tab.position);
	}
}
