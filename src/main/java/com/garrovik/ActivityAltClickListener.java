/*
 * Makes the fragment's host activity show its charts panel and reset it whenever the listener's
 * view is clicked.
 */
package com.garrovik;

import android.view.View;

class ActivityAltClickListener
    implements android.view.View.OnClickListener
{

    final ActivitySummaryFragment fragment;

    ActivityAltClickListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    /**
     * The host must be an ActivityActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onClick(View view)
    {
        ((ActivityActivity)fragment.getActivity()).showChartsPanelAndReset();
    }
}
