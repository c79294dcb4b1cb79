// Stand-in for the in-app billing helper's inventory (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: product listings and the purchases the user owns. */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    /**
     * Nothing adds to this map, so no purchase is ever found, even after a test-hook purchase.
     */
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
