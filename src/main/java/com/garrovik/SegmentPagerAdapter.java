/*
 * Supplies the three pages of the segment screen: summary at 0, efforts at 1 and leaderboard at 2.
 * Each page is built from fields read off the activity at the moment the pager asks for it.
 */
package com.garrovik;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

class SegmentPagerAdapter extends SynchronizedFragmentPagerAdapter
{
    final SegmentActivity activity;

    public SegmentPagerAdapter(SegmentActivity activity, FragmentManager fm)
    {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {

        // Positions outside 0 to 2 fall through and return null; getCount keeps the pager from
        // asking for them.
        StravaBaseFragment fragment = null;
        switch (position)
        {
            case 0:
                fragment = SegmentSummaryFragment.newInstance(activity.activityType, activity.segmentTime, activity.segmentCategory);
                break;
            case 1:
                // -1 stands for no id here; the efforts page picks a factory in order: a
                // komStolenByAthleteId first, then a non-null effort, else the plain variant.
                if (activity.komStolenByAthleteId != -1)
                {
                    fragment = SegmentEffortsFragment.newInstanceWithKomId(activity.activityType, activity.segmentTime, activity.segmentId, activity.komStolenByAthleteId);
                }
                else if (activity.effort == null)
                {
                    fragment = SegmentEffortsFragment.newInstance(activity.activityType, activity.segmentTime, activity.segmentId);
                }
                else
                {
                    fragment = SegmentEffortsFragment.newInstanceForEffort(activity.activityType, activity.segmentTime, activity.segmentId, activity.effort);
                }
                break;
            case 2:
                fragment = SegmentLeaderboardFragment.newInstance(activity.activityType, activity.segmentId, activity.athleteGender);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        // Must match the cases in getItem; raising it without adding a case makes the new page
        // null.
        return 3;
    }
}
