/*
 * Click handler that reads an Integer tag from the clicked view and selects the effort at that
 * index in the fragment.
 */
package com.garrovik;

import android.view.View;

class EffortSelectClickListener implements View.OnClickListener
{
    final SegmentEffortsFragment fragment;

    EffortSelectClickListener(SegmentEffortsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The tag must be a non-null Integer, or the cast or unboxing throws.
        fragment.selectEffort(((Integer) v.getTag()).intValue());
    }
}
