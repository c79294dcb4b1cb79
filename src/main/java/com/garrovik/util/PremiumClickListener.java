/*
 * Click handler that records the given analytics event tagged with its source. It then opens
 * PremiumActivity and passes presetIndex under the "index_to_preselect_key" extra.
 */
package com.garrovik.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.garrovik.PremiumActivity;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

final class PremiumClickListener implements View.OnClickListener {
    final TrackingEvent analyticsEvent;
    final String source;
    final Context context;
    final int presetIndex;

    PremiumClickListener(TrackingEvent event, String source, Context context, int presetIndex) {
        this.analyticsEvent = event;
        this.source = source;
        this.context = context;
        this.presetIndex = presetIndex;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before startActivity, so the event is already logged even if launching the
        // activity fails afterwards.
        AnalyticsManager.trackEventWithProperties(analyticsEvent, ImmutableMap.of(PropertyKey.SOURCE, source));
        Intent intent = new Intent(context, PremiumActivity.class);
        intent.putExtra("index_to_preselect_key", presetIndex);
        context.startActivity(intent);
    }
}
