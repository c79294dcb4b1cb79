// Stand-in for the in-app billing helper's inventory callback (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
