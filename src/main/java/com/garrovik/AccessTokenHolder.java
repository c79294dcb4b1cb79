/*
 * A single, eagerly created instance holds one token string, shared by whoever writes it and
 * whoever reads it; it is null until the first setValue.
 */
package com.garrovik;

/**
 * Holds the signed-in athlete's API access token for the HTTP client. Login writes it; every API
 * request reads it.
 */
public final class AccessTokenHolder {

    private static final AccessTokenHolder INSTANCE = new AccessTokenHolder();

    /**
     * Volatile, so a token written on one thread is seen by readers on other threads.
     */
    private volatile String value;

    private AccessTokenHolder() {
    }

    public static AccessTokenHolder getInstance() {
        return INSTANCE;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
