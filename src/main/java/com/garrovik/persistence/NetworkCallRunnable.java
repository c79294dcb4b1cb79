/*
 * Runs one GatewayRequest and reports its outcome through an optional ResultReceiver. The receiver
 * first gets STARTING_LOAD. It then gets SUCCESS with the request's bundle, FIELD_ERRORS with the
 * server's errors, or FAILURE with a shared reason bundle or an exception bundle. Responses are
 * parsed and cached, and results sent, only while the signed-in athlete still matches the one the
 * call was made for.
 */
package com.garrovik.persistence;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.garrovik.AuthSession;
import com.garrovik.api.ApiResponse;
import com.garrovik.util.AppLog;

import java.util.Arrays;

class NetworkCallRunnable implements Runnable {
    final SqliteGateway gateway;
    final ResultReceiver receiver;
    final GatewayRequest request;
    /**
     * Id of the user the request was created for, compared once the call has returned.
     */
    final int athleteId;

    NetworkCallRunnable(SqliteGateway gateway, ResultReceiver receiver, GatewayRequest request, int athleteId) {
        this.gateway = gateway;
        this.receiver = receiver;
        this.request = request;
        this.athleteId = athleteId;
    }

    @Override
    public void run() {
        AppLog.verbose("GatewayImpl", "Starting network call");

        if (receiver != null)
            receiver.send(Gateway.STARTING_LOAD, null);

        int resultCode;
        Bundle resultData = null;
        try {
            // buildRequest returns a finished response, so the user check below runs after the
            // network round trip.
            ApiResponse response = request.buildRequest();
            // If the user has changed, STARTING_LOAD was the last result sent and parseResponse
            // never runs, so nothing is cached for the old user.
            if (gateway.application.getUser().getAthleteId() != athleteId) {
                AppLog.verbose("GatewayImpl", "Dropping result on floor because user has changed since request made");
            } else {
                if (response.isSuccessful()) {
                    AppLog.verbose("GatewayImpl", "Success from network");
                    resultCode = Gateway.SUCCESS;
                    // parseResponse may write to the cache; anything it throws is caught below and
                    // reported as FAILURE.
                    resultData = request.parseResponse(response);
                } else {
                    if (response.getException() != null) {
                        AppLog.error("GatewayImpl",
                                "An error occurred while making a network call",
                                response.getException());
                    }

                    if (response.getStatusCode() == 401) {
                        AppLog.verbose("GatewayImpl", "Invalid token");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.LOGGED_OUT;
                        // A 401 also signs the user out before the result is sent.
                        gateway.application.logout((AuthSession)null);
                    } else if (response.getStatusCode() == 402) {
                        AppLog.verbose("GatewayImpl", "Premium data requested, but user is not premium");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.NOT_PREMIUM;
                    } else if (response.hasErrors()) {
                        AppLog.verbose("GatewayImpl", "Failure from server: " + Arrays.toString(response.getErrors()));
                        resultCode = Gateway.FIELD_ERRORS;
                        resultData = new Bundle();
                        resultData.putSerializable(Gateway.ERRORS_BUNDLE_KEY, response.getErrors());
                    } else if (response.getStatusCode() == -1) {
                        AppLog.verbose("GatewayImpl", "Internet connection is unavailable");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.NO_INTERNET_CONNECTION;
                    } else if (response.isConnectionFailure()) {
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.NETWORK_ERROR;
                    } else if (response.isServiceUnavailable()) {
                        AppLog.warn("GatewayImpl", "Unable to connect to server: Server is down for maintenance.");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.MAINTENANCE_MODE_ERROR;
                    } else if (response.isServerError()) {
                        AppLog.warn("GatewayImpl", "Received error code " + response.getStatusCode() + " from server.");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.SERVER_ERROR;
                    } else if (response.isClientError()) {
                        AppLog.warn("GatewayImpl", "Received client error code " + response.getStatusCode() + " from server.");
                        resultCode = Gateway.FAILURE;
                        resultData = Gateway.SERVER_ERROR;
                    } else {
                        AppLog.warn("GatewayImpl", "Unsuccessful network call, received code: " + response.getStatusCode());
                        resultCode = Gateway.FAILURE;
                    }
                }

                if (receiver != null) {
                    receiver.send(resultCode, resultData);
                }
            }
        } catch (Exception e) {
            AppLog.verbose("GatewayImpl", "Exception while calling network");
            if (receiver != null) {
                Bundle errorBundle = new Bundle();
                errorBundle.putSerializable(Gateway.EXCEPTION_BUNDLE_KEY, e);
                receiver.send(Gateway.FAILURE, errorBundle);
            }
            AppLog.error("GatewayImpl", "Exception when contacting server", e);
        }
    }
}
