/*
 * Makes the fragment's host activity show its achievements panel on click, whatever view was
 * clicked.
 */
package com.garrovik;

import android.view.View;

class ActivityRetryClickListener
    implements android.view.View.OnClickListener
{

    final ActivitySummaryFragment fragment;

    ActivityRetryClickListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    @Override
    public void onClick(View view)
    {
        ((ActivityActivity)fragment.getActivity()).showAchievementsPanel();
    }
}
