package com.garrovik.service;

/**
 * Defines the method the user uses to log in.
 */
public enum SignInMethod {
    /**
     * Declaration order fixes the ordinal values.
     */
    USER_PASSWORD,
    FACEBOOK,
    REGISTER;

}
