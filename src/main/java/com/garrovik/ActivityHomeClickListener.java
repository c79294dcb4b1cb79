/*
 * Makes the fragment's host activity show its charts panel on click, without the reset that the
 * alt listener asks for.
 */
package com.garrovik;

import android.view.View;

class ActivityHomeClickListener
    implements android.view.View.OnClickListener
{

    final ActivitySummaryFragment fragment;

    ActivityHomeClickListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    @Override
    public void onClick(View view)
    {
        ((ActivityActivity)fragment.getActivity()).showChartsPanel();
    }
}
