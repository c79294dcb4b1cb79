/*
 * Handles expand and collapse of the search action view. Expanding swaps in the logo icon and
 * posts a RequestFocusRunnable so focus and the keyboard arrive after the view is laid out.
 * Collapsing hides the keyboard. Both return true so the change goes ahead.
 */
package com.garrovik;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.run.R;
import com.garrovik.util.ActivityUtils;

class SearchExpandListener implements MenuItem.OnActionExpandListener {
  final  SegmentExploreActivity activity;

  SearchExpandListener(SegmentExploreActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    activity.getSupportActionBar().setIcon(R.drawable.actionbar_logo);
    activity.handler.post(new RequestFocusRunnable(this));
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    ActivityUtils.hideKeyboard(activity, activity.searchEditText);
    return true;
  }
}
