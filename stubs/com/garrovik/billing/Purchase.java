// Stand-in for the in-app billing helper's purchase record (com.garrovik.billing), which no registry serves.
package com.garrovik.billing;

/** A bought subscription: its product code and the token the server checks. */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
