/*
 * Contract for one server call: buildRequest performs it, and parseResponse builds the listener
 * bundle from a successful response.
 */
package com.garrovik.persistence;

import android.os.Bundle;

import com.garrovik.api.ApiResponse;

import java.io.Serializable;

interface GatewayRequest<T extends Serializable> {
    ApiResponse<T> buildRequest();
    Bundle parseResponse(ApiResponse<T> response);
}
