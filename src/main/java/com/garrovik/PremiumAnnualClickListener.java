/*
 * Click handler for the annual plan button. It starts the purchase with the annual product code
 * from the resources and tags the analytics event with the method "annual".
 */
package com.garrovik;

import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

/**
 * Starts buying the annual subscription.
 */
class PremiumAnnualClickListener implements View.OnClickListener {

    final PremiumActivity activity;

    PremiumAnnualClickListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchPurchaseFlow(activity.getString(R.string.premium_product_code_annual), TrackingEvent.PREMIUM,
                com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "annual"));
    }
}
