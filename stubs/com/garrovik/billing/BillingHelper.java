// Stand-in for the app's Play In-app Billing v3 helper (com.garrovik.billing), which needs the Play store's billing service and is served by no registry.
package com.garrovik.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store with no billing service behind it. Set-up succeeds and subscriptions count as
 * supported; an inventory query lists the asked products with no price known and no purchases;
 * a purchase answers "user cancelled". Only a test may make a purchase go through, with
 * {@link #setPendingPurchaseForTest}. Callbacks run before the calls return.
 */
public class BillingHelper {
    /** Shown as the price of every product, since no store can price them here. */
    public static final String PRICE_UNAVAILABLE = "Price unavailable";

    private static final Map<String, String> pendingPurchases = new HashMap<String, String>();

    private boolean setupDone;

    /**
     * The activity is ignored and no billing service is bound, unlike the helper imitated here,
     * which needs the Play store's billing service.
     */
    public BillingHelper(Activity activity) {
    }

    /**
     * Test hook: the next purchase flow for this product succeeds with this token. Nothing in the
     * app calls it.
     */
    public static void setPendingPurchaseForTest(String sku, String token) {
        synchronized (pendingPurchases) {
            pendingPurchases.put(sku, token);
        }
    }

    public void startSetup(BillingSetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BillingResult.RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean supportsSubscriptions() {
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
            QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            list(inventory, itemSkus);
            list(inventory, subsSkus);
        }
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESULT_OK, "Inventory refresh successful."), inventory);
    }

    private static void list(Inventory inventory, List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                inventory.addSkuDetails(new SkuDetails(sku, PRICE_UNAVAILABLE));
            }
        }
    }

    /** Starts buying a subscription; the answer comes to the listener. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        // The activity and request code are ignored; Play In-app Billing v3 would start the
        // store's purchase screen for a result under that code. The token is used once, so a
        // repeat flow is cancelled.
        String token;
        synchronized (pendingPurchases) {
            token = pendingPurchases.remove(sku);
        }
        if (token == null) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_OK, "Success"), new Purchase(sku, token));
        }
    }

    /** No purchase screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
