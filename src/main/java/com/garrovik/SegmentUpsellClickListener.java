/*
 * Click handler for the live upsell: it records an upsell-click event with source "livepoptart",
 * then opens the premium screen with 4 under the preselect key, where the efforts upsell passes 3.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class SegmentUpsellClickListener implements View.OnClickListener
{
    final SegmentActivity activity;

    SegmentUpsellClickListener(SegmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.trackEvent(TrackingEvent.UPSELL_SEGMENT_CLICK, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "livepoptart"));
        // The activity itself serves as the context for the intent and starts it.
        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("index_to_preselect_key", 4);
        activity.startActivity(intent);
    }
}
