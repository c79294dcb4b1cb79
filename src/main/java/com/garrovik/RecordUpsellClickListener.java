/*
 * Tracks an upsell click with source "record" and opens the premium screen, using the same
 * preselect extra and index as the live upsell. It does not check premium status, so every click
 * starts the premium screen.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class RecordUpsellClickListener implements View.OnClickListener {
    final NewRideActivity activity;

    RecordUpsellClickListener(NewRideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.trackEvent(TrackingEvent.UPSELL_RECORD_CLICK, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "record"));
        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("index_to_preselect_key", 4);
        activity.startActivity(intent);
    }
}
