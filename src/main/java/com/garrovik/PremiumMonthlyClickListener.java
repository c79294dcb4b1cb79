/*
 * Click handler for the monthly plan button. It starts the purchase with the monthly product code
 * from the resources and tags the analytics event with the method "monthly".
 */
package com.garrovik;

import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.run.R;

/**
 * Starts buying the monthly subscription.
 */
class PremiumMonthlyClickListener implements View.OnClickListener {

    final PremiumActivity activity;

    PremiumMonthlyClickListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchPurchaseFlow(activity.getString(R.string.premium_product_code_monthly), TrackingEvent.PREMIUM,
                com.google.common.collect.ImmutableMap.of(PropertyKey.METHOD, "monthly"));
    }
}
