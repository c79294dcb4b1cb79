/*
 * Click handler that asks the activity to hide the live upsell, passing true as its argument.
 */
package com.garrovik;

import android.view.View;

class SegmentExpandClickListener implements View.OnClickListener
{
    final SegmentActivity activity;

    SegmentExpandClickListener(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.hideLiveUpsell(true);
    }
}
