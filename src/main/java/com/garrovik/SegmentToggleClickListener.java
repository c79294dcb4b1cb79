/*
 * Click handler that asks the activity to hide the live upsell with true, the same call
 * SegmentExpandClickListener makes.
 */
package com.garrovik;

import android.view.View;

class SegmentToggleClickListener implements View.OnClickListener
{
    final SegmentActivity activity;

    SegmentToggleClickListener(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.hideLiveUpsell(true);
    }
}
