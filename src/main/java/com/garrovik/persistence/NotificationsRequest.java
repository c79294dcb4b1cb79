/*
 * Fetches the athlete's notifications with a GET and wraps them as StravaNotifications for the
 * current user's athlete id. The result is returned under DEFAULT_BUNDLE_KEY. When a cached copy
 * was supplied and equals the fresh result, SAME_AS_CACHE is also set to true. The fresh copy is
 * then time-stamped and stored through the gateway's replaceGson.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.util.ClockProvider;

class NotificationsRequest implements GatewayRequest<StravaNotification[]> {

	final SqliteGateway gateway;
  final StravaNotifications cachedNotifications;

  NotificationsRequest(SqliteGateway gateway, StravaNotifications cachedNotifications) {
    this.gateway = gateway;
    this.cachedNotifications = cachedNotifications;
  }

  @Override
  public ApiResponse<StravaNotification[]> buildRequest() {

    Uri uri = ApiUrls.baseUri().appendPath("athlete").appendPath("notifications").build();
    return gateway.apiClient.get(uri, StravaNotification[].class);
  }

  @Override
  public Bundle parseResponse(ApiResponse<StravaNotification[]> response) {

    StravaNotifications newCache = StravaNotifications.fromGsonData(response.getData(),
			    gateway.application.getUser().getAthleteId());

    Bundle bundle = new Bundle();
    bundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, newCache);

    // The comparison runs before setUpdatedAt below, so it sees the data exactly as parsed. A null
    // cachedNotifications skips the flag entirely.
    if (cachedNotifications != null && cachedNotifications.equals(newCache)) {
      bundle.putSerializable(Gateway.SAME_AS_CACHE, true);
    }

	  newCache.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
    gateway.replaceGson(newCache);

    return bundle;
  }
}
