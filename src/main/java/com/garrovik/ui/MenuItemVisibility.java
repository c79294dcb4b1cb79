/*
 * Static helpers that activities call to build, refresh and dispatch the main options menu.
 * inflateMainMenu removes the items an activity can't support based on its type.
 * updateMenuVisibility then toggles the remaining items from the application's login and super
 * user state, and handleMenuItemSelected runs the chosen action. Each lookup skips items that are
 * absent, so items removed at inflation are simply passed over.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.ActivityActivity;
import com.garrovik.ChallengeIndividualActivity;
import com.garrovik.LoginActivity;
import com.garrovik.MapActivity;
import com.garrovik.SUToolsActivity;
import com.garrovik.SaveListener;
import com.garrovik.SegmentActivity;
import com.garrovik.SettingsActivity;
import com.garrovik.StravaAppHolder;
import com.garrovik.StravaApplication;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.AppLog;

public class MenuItemVisibility {

	/**
	 * Always returns true, so the menu is shown.
	 */
	public static boolean inflateMainMenu(Activity activity, Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
		// Items are dropped when the activity can't serve them. Logout and tools need
		// StravaAppHolder, refresh needs SaveListener, and share and Facebook appear only on the
		// listed detail screens.
		if (!(activity instanceof StravaAppHolder)) menu.removeItem(R.id.itemMenuLogout);
		if (!(activity instanceof StravaAppHolder)) menu.removeItem(R.id.itemMenuSuTools);
		if (!(activity instanceof SaveListener)) menu.removeItem(R.id.itemMenuRefresh);
		if (!(activity instanceof ActivityActivity || activity instanceof MapActivity || activity instanceof SegmentActivity || activity instanceof ChallengeIndividualActivity)) {
			menu.removeItem(R.id.itemMenuShare);
			menu.removeItem(R.id.itemMenuFacebook);
		}
		return true;
	}

	public static boolean updateMenuVisibility(Activity activity, Menu menu) {
		// Refresh is shown only when logged in, and SU tools only for a logged-in super user.
		int[] loggedInItemIds = {
				R.id.itemMenuRefresh
		};
		int[] suTools = {
				R.id.itemMenuSuTools
		};
		Application application = activity.getApplication();
		boolean loggedIn = false;
		boolean isSuperUser = false;
		// Any other application type, or a logged-out user, leaves both flags false.
		if (application instanceof StravaApplication
				&& ((StravaApplication) application).isLoggedIn()) {
			loggedIn = true;
			isSuperUser = ((StravaApplication)application).getUser().isSuperUser();
		}
		MenuItem itemLogout = menu.findItem(R.id.itemMenuLogout);
		if (itemLogout != null) {
			// The same item serves as login or logout and is retitled to match the current state.
			itemLogout.setTitle(loggedIn ? R.string.menu_logout : R.string.menu_login);
		}
		for (int loggedInItemId : loggedInItemIds) {
			MenuItem loggedInItem = menu.findItem(loggedInItemId);
			if (loggedInItem != null) {
				loggedInItem.setVisible(loggedIn);
			}
		}
		for(int superUserItemId : suTools) {
			MenuItem superUserItem = menu.findItem(superUserItemId);
			if (superUserItem != null) {
				superUserItem.setVisible(isSuperUser);
			}
		}
		return true;
	}
	
	/**
	 * Returns true when the item was handled here. Share, Facebook and any other id return false,
	 * so the caller can fall back to its own handling.
	 */
	public static boolean handleMenuItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.itemMenuSettings) {
			// ActivityManager.isUserAMonkey is true while the monkey test tool drives the UI, and
			// settings and login/logout are skipped then.
			if (!ActivityManager.isUserAMonkey()) {
				// Settings and login both use request code 2010.
				activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 2010);
			}
		} else if (item.getItemId() == R.id.itemMenuLogout) {
			if (!ActivityManager.isUserAMonkey()) {
				// The application context is cast to StravaApplication. Logged-in users are logged
				// out with a message, and others are sent to LoginActivity.
				StravaApplication application = (StravaApplication) activity.getApplicationContext();
				if (application.isLoggedIn()) {
					ActivityUtils.logout(activity, activity.getString(R.string.you_have_been_logged_out));
				} else {
					activity.startActivityForResult(new Intent(activity, LoginActivity.class), 2010);
				}
			}
		} else if (item.getItemId() == R.id.itemMenuRefresh) {
			((SaveListener)activity).onDone();
		} else if (item.getItemId() == R.id.itemMenuSuTools) {
			activity.startActivity(new Intent(activity, SUToolsActivity.class));
		} else {
			AppLog.verbose("MenuHelper", "Unknown menu button pressed: " + item.getItemId());
			return false;
		}
		return true;
	}
	
	/**
	 * Hides and disables the item together, and a null item, such as one removed at inflation, is
	 * ignored.
	 */
	public static void setItemEnabledState(MenuItem item, boolean enabled) {
		if (item != null) {
			item.setVisible(enabled);
			item.setEnabled(enabled);
		}
	}

}
