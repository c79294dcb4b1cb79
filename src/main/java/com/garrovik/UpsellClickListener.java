/*
 * Click listener that records an upsell click event tagged with its source, then opens the premium
 * screen.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class UpsellClickListener implements View.OnClickListener {
    final ProfileActivity host;
    final boolean fromProfile;

    UpsellClickListener(final ProfileActivity host, final boolean fromProfile) {
        this.host = host;
        this.fromProfile = fromProfile;
    }

    public void onClick(View view) {
        // The source is "profile" when fromProfile is set and "other_athlete" otherwise, so the
        // event tells the two entry points apart.
        String source = (fromProfile) ? "profile" : "other_athlete";
        host.trackEvent(TrackingEvent.UPSELL_PROFILE_CLICK,
                        com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, source));

        Intent intent = new Intent(host, PremiumActivity.class);
        host.startActivity(intent);
    }
}
