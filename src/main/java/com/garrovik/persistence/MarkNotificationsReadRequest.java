/*
 * Marks several notifications read in one PUT with no body. Their ids are joined with commas into
 * a single path segment after athlete/notifications, and the response produces no result Bundle.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Joiner;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;

class MarkNotificationsReadRequest implements GatewayRequest<VoidResult> {

  final SqliteGateway gateway;
  final Integer[] notificationIds;

  MarkNotificationsReadRequest(SqliteGateway gateway, Integer[] notificationIds) {
    this.gateway = gateway;
    this.notificationIds = notificationIds;
  }

  @Override
  public ApiResponse<VoidResult> buildRequest() {

    // The ids {4, 9, 12} yield "4,9,12". Joiner throws on a null element, and an empty array
    // yields an empty string.
    final String joinedNotificationIds = Joiner.on(",").join(notificationIds);
    Uri uri = ApiUrls.baseUri().appendPath("athlete").appendPath("notifications").appendPath(
        joinedNotificationIds).build();
    return gateway.apiClient.put(uri, (Object) null);
  }

  @Override
  public Bundle parseResponse(ApiResponse<VoidResult> response) {
    return null;
  }
}
