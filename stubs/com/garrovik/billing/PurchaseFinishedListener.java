// Stand-in for the in-app billing helper's purchase callback (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

public interface PurchaseFinishedListener {
    /** The purchase is null unless the result is a success. */
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
