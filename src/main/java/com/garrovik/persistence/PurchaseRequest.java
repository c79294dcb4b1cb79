/*
 * Reports a Play Store purchase token and product to the purchase-play endpoint as a JSON POST.
 * The response body is then parsed into a PurchaseResponse and placed under DEFAULT_BUNDLE_KEY.
 */
package com.garrovik.persistence;

import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.PurchaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRequest implements GatewayRequest<PurchaseResponse> {

  final SqliteGateway gateway;
  final String token;
  final String product;

  PurchaseRequest(SqliteGateway gateway, String token, String product) {
    this.gateway = gateway;
    this.token = token;
    this.product = product;
  }

  @Override
  public ApiResponse<PurchaseResponse> buildRequest() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("token", token);
      jsonObject.put("product", product);

      return gateway.apiClient.post(ApiUrls.baseUri().appendPath("purchase-play").build(), jsonObject);
    } catch (JSONException e) {
      // Putting a String under a literal key is not expected to throw. If it does, the error
      // escapes as an unchecked exception instead of being returned inside an ApiResponse.
      throw new RuntimeException("Error in creating json for Play Store Purchase", e);
    }
  }

  @Override
  public Bundle parseResponse(ApiResponse<PurchaseResponse> response) {
    // The raw body is parsed here with GsonUtil rather than read through response.getData().
    PurchaseResponse purchaseResponse = GsonUtil.fromJson(response.getBody(), PurchaseResponse.class);

    final Bundle bundle = new Bundle();
    bundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, purchaseResponse);
    return bundle;
  }
}
