/*
 * Handles the search action view opening and closing. Expanding sets the action bar logo icon and
 * posts a runnable that focuses the search box and shows the keyboard. Collapsing hides the
 * keyboard and finishes the activity unless the current page's list type is 5. Both return true,
 * which lets the expand or collapse go ahead.
 */
package com.garrovik;

import com.actionbarsherlock.view.MenuItem;
import com.garrovik.util.ActivityUtils;

class SearchActionExpandListener
    implements MenuItem.OnActionExpandListener
{

    final AthleteListActivity activity;

    SearchActionExpandListener(AthleteListActivity athletelistactivity)
    {
        activity = athletelistactivity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuitem)
    {
        ActivityUtils.hideKeyboard(activity, activity.searchEditText);
        if(activity.getFragmentAt(activity.pager.getCurrentItem()).getListType() != 5)
            activity.finish();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuitem)
    {
        activity.getSupportActionBar().setIcon(com.garrovik.run.R.drawable.actionbar_logo);
        activity.handler.post(new SearchFocusRunnable(this));
        return true;
    }
}
