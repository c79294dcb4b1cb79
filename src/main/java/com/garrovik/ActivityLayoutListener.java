/*
 * Passes the measured size of the summary fragment's map frame to the host activity's updateMap,
 * height first, after each global layout pass.
 */
package com.garrovik;

import android.view.ViewTreeObserver;

class ActivityLayoutListener
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    final ActivitySummaryFragment fragment;

    ActivityLayoutListener(ActivitySummaryFragment activitysummaryfragment)
    {
        fragment = activitysummaryfragment;
    }

    @Override
    public void onGlobalLayout()
    {
        // Nothing happens until the fragment has both an activity and a map frame.
        if(fragment.activity != null && fragment.mapFrame != null)
        {
            int height = fragment.mapFrame.getHeight();
            int width = fragment.mapFrame.getWidth();
            // A zero height or width is skipped, so updateMap only receives a frame with both
            // sides measured.
            if(height != 0 && width != 0)
                ((ActivityActivity)fragment.getActivity()).updateMap(height, width);
        }
    }
}
