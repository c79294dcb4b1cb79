/*
 * Receives the result of the store inventory query for the monthly and annual product codes. On
 * success it reads each code's price and passes both to the premium screen's setPurchaseButtons.
 */
package com.garrovik;

import com.garrovik.billing.BillingResult;
import com.garrovik.billing.Inventory;
import com.garrovik.billing.QueryInventoryFinishedListener;
import com.garrovik.util.AppLog;

/**
 * Puts the store's monthly and annual prices on the purchase buttons. A failed query leaves the
 * buttons unset.
 */
class PremiumPricesListener implements QueryInventoryFinishedListener {

    final PremiumActivity activity;
    final String monthSku;
    final String yearSku;

    PremiumPricesListener(PremiumActivity activity, String monthSku, String yearSku) {
        this.activity = activity;
        this.monthSku = monthSku;
        this.yearSku = yearSku;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        if (result.isFailure()) {
            AppLog.error("PremiumActivity", "Failed to query inventory: " + result.getMessage());
            // On failure only the message is logged, and the buttons keep whatever they showed
            // before.
            return;
        }
        // The monthly price goes first and the annual price second.
        activity.setPurchaseButtons(inventory.getSkuDetails(monthSku).getPrice(),
                inventory.getSkuDetails(yearSku).getPrice());
    }
}
