// Stand-in for the in-app billing helper's result (com.garrovik.billing, Play In-app Billing v3 codes), which no registry serves.
package com.garrovik.billing;

/** A billing response code, as Play In-app Billing v3 numbers them, with a message. */
public class BillingResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    /**
     * No constant is defined for code 2, which Play In-app Billing v3 uses when its billing
     * service is unavailable.
     */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
