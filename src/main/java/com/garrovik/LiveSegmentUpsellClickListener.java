/*
 * Handles the live-page upsell button. A premium user gets segment matching switched on and the
 * live segment shown, plus the help overlay if it has not been seen. Anyone else has the click
 * tracked with source "liverecord" and is sent to the premium screen.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class LiveSegmentUpsellClickListener implements View.OnClickListener {
    final NewRidePagerAdapter adapter;

    LiveSegmentUpsellClickListener(NewRidePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        if (adapter.activity.getStravaApp().getUser().isPremium()) {
            adapter.activity.setSegmentMatching(true);
            adapter.showLiveSegment();
            if (!adapter.activity.getStravaApp().getUser().hasUserSeenLiveHelpOverlay()) {
                // The overlay is shown only while the user record says it has not been seen.
                adapter.activity.showLiveHelpOverlay(false);
            }
        } else {
            adapter.activity.trackEvent(TrackingEvent.UPSELL_RECORD_LIVE_CLICK, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "liverecord"));
            Intent intent = new Intent(adapter.activity, PremiumActivity.class);
            // Sends the same extra and index as RecordUpsellClickListener.
            intent.putExtra("index_to_preselect_key", 4);
            adapter.activity.startActivity(intent);
        }
    }
}
