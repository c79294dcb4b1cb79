/*
 * Records the glossary store dismiss event when Cancel is pressed on the glossary prompt. The
 * cancel listener logs the same event, so both ways of declining are counted alike.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.analytics.TrackingEvent;

class HeartRateNegativeListener implements DialogInterface.OnClickListener {
    final HeartRateGlossaryClickListener owner;

    HeartRateNegativeListener(final HeartRateGlossaryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.activity.trackEvent(
            TrackingEvent.HEART_RATE_GLOSSARY_STORE_CTA_DISMISS);
    }
}
