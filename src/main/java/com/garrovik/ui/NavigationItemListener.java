/*
 * Switches tabs when an item is picked in the ActionBar navigation list. The item id received is a
 * NavTab id, as NavigationSpinnerAdapter reports it, and it is matched against every NavTab.
 * Picking the tab this listener was built for, or an id with no matching tab, does nothing and
 * returns false; otherwise NavigationUtils.launchTab starts the tab and the method returns true.
 */
package com.garrovik.ui;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.garrovik.StravaApplication;

/**
 * The listener that is set for the navigation items in the ActionBar dropdown list.
 *
 */
final class NavigationItemListener implements ActionBar.OnNavigationListener {

    final NavTab tab;
    final StravaApplication stravaApp;
    final Activity activity;

    NavigationItemListener(NavTab tab, StravaApplication stravaApp, Activity activity) {
        this.tab = tab;
        this.stravaApp = stravaApp;
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        if (itemId != tab.id) {
            NavTab tab = null;
            for (NavTab navTab : NavTab.values()) {
                if (navTab.id == itemId) {
                    tab = navTab;
                    break;
                }
            }
            if (null != tab) {
                NavigationUtils.launchTab(tab, stravaApp, activity);
                return true;
            }
        }
        return false;
    }
}
