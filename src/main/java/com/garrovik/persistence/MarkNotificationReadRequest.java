/*
 * Marks one notification read by sending a PUT with a null body to athlete/notifications/{id}
 * under the API base URI. The call yields no result Bundle.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

import java.io.Serializable;

class MarkNotificationReadRequest implements GatewayRequest<Serializable> {

	final SqliteGateway gateway;
	final int notificationId;

	MarkNotificationReadRequest(SqliteGateway gateway, int notificationId) {
		this.gateway = gateway;
		this.notificationId = notificationId;
	}

	@Override
	public ApiResponse<Serializable> buildRequest() {
		final Uri uri = ApiUrls.baseUri().appendPath("athlete").appendPath("notifications")
				.appendPath(String.valueOf(notificationId)).build();
		// The Object cast selects the put overload that takes a body, passing null as that body.
		return gateway.apiClient.put(uri, (Object) null);
	}

	@Override
	public Bundle parseResponse(ApiResponse<Serializable> response) {
		// Returning null means no data Bundle accompanies the outcome, and the response body is
		// ignored.
		return null;
	}
}
