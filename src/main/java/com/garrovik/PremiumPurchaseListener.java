/*
 * Handles the store's purchase result for the one product code given at construction.
 */
package com.garrovik;

import com.garrovik.billing.BillingResult;
import com.garrovik.billing.Purchase;
import com.garrovik.billing.PurchaseFinishedListener;

/**
 * A bought subscription's token goes to the server, which alone grants premium; a failed or
 * cancelled purchase is reported by its code.
 */
class PremiumPurchaseListener implements PurchaseFinishedListener {

    final PremiumActivity activity;
    final String sku;

    PremiumPurchaseListener(PremiumActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            // Here the progress indicator is hidden only on failure; on success, handlePurchase2
            // takes over.
            activity.hideProgress();
            activity.handlePurchaseError(result.getResponse());
        } else {
            // The purchase token and the product code go to the screen's handler together.
            activity.handlePurchase2(purchase.getToken(), sku);
        }
    }
}
