/*
 * Keeps the athlete list in step with the pager. On each page change it checks the matching tab
 * and shows the search item only if that page's fragment is sortable. It then tells the activity
 * which tab was selected.
 */
package com.garrovik;

class AthleteListPageListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener
{

    final AthleteListActivity activity;

    AthleteListPageListener(AthleteListActivity athletelistactivity)
    {
        super();
        activity = athletelistactivity;
    }

    @Override
    public void onPageSelected(int i)
    {
        if(activity.tabGroup != null)
            activity.tabGroup.setCheckedTab(i);
        if(activity.searchMenuItem != null)
        {
            boolean searchable = activity.getFragmentAt(i).isSortable();
            activity.searchMenuItem.setVisible(searchable);
        }
        activity.onTabSelected(i);
    }
}
