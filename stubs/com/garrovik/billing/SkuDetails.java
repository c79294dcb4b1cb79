// Stand-in for the in-app billing helper's product listing (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

/** A product as the store lists it. */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
