/*
 * Click handler that records an upsell-click event with source "segment", then opens the premium
 * screen with index 3 under the preselect key.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class EffortsUpsellClickListener implements View.OnClickListener
{
    final SegmentEffortsFragment fragment;

    EffortsUpsellClickListener(SegmentEffortsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.trackEvent(TrackingEvent.UPSELL_SEGMENT_CLICK, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "segment"));
        Intent intent = new Intent(fragment.getActivity(), PremiumActivity.class);
        // SegmentUpsellClickListener passes 4 under the same key, so the two upsell entry points
        // differ only in this value and the source tag.
        intent.putExtra("index_to_preselect_key", 3);
        fragment.startActivity(intent);
    }
}
