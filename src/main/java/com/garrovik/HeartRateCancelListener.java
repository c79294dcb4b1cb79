/*
 * Records the glossary store dismiss event when the glossary prompt is cancelled rather than
 * answered, reaching the activity through the click listener that built the dialog.
 */
package com.garrovik;

import android.content.DialogInterface;

import com.garrovik.analytics.TrackingEvent;

class HeartRateCancelListener implements DialogInterface.OnCancelListener {
    final HeartRateGlossaryClickListener owner;

    HeartRateCancelListener(final HeartRateGlossaryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        owner.activity.trackEvent(
            TrackingEvent.HEART_RATE_GLOSSARY_STORE_CTA_DISMISS);
    }
}
