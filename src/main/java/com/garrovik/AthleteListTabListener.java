/*
 * Moves the activity's pager to the page with the same index as the checked tab, with smooth
 * scrolling. The page listener keeps the sync going the other way.
 */
package com.garrovik;

import android.widget.RadioButton;

import com.garrovik.ui.StravaTabGroup;
import com.garrovik.ui.TabGroupListener;

class AthleteListTabListener
    implements TabGroupListener
{

    final AthleteListActivity activity;

    AthleteListTabListener(AthleteListActivity athletelistactivity)
    {
        activity = athletelistactivity;
    }

    @Override
    public void onTabChecked(StravaTabGroup stravatabgroup, RadioButton radiobutton, int i)
    {
        activity.pager.setCurrentItem(i, true);
    }
}
