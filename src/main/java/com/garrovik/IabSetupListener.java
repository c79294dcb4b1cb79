/*
 * Decides what the premium screen does once in-app billing setup finishes. A setup failure, or a
 * device without subscription support, is logged, tracked and shown as an unsupported phone. Only
 * a successful setup with subscriptions goes on to query the inventory.
 */
package com.garrovik;

import com.garrovik.analytics.TrackingEvent;
import com.garrovik.billing.BillingResult;
import com.garrovik.billing.BillingSetupFinishedListener;
import com.garrovik.util.AppLog;

class IabSetupListener implements BillingSetupFinishedListener {

    final PremiumActivity activity;

    IabSetupListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.isFailure()) {
            AppLog.error("PremiumActivity", "Failure in IabHelper.startSetup()."
                    + " Response was" + result.getMessage());
            activity.trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_IAB_SETUP);
            activity.showPhoneUnsupported();
        } else if (!activity.billingHelper.supportsSubscriptions()) {
            activity.trackEvent(TrackingEvent.PREMIUM_PURCHASE_ERROR_SUBSCRIPTIONS_UNSUPPORTED);
            AppLog.error("PremiumActivity", "User's phone does not support subscriptions");
            activity.showPhoneUnsupported();
        } else {
            activity.queryInventory2();
        }
    }
}
