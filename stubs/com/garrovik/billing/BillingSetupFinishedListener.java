// Stand-in for the in-app billing helper's set-up callback (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

public interface BillingSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
