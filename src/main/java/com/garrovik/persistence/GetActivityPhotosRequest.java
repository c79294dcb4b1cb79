/*
 * Fetches the photo list of one activity, wraps it for the caller and refreshes the local cached
 * copy. parseResponse builds a Photos object from the response array, compares it with the cached
 * copy from the constructor to set SAME_AS_CACHE, then timestamps it and stores it through the
 * gateway.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.data.Photo;
import com.garrovik.data.Photos;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.util.ClockProvider;

/*package*/ class GetActivityPhotosRequest implements GatewayRequest<Photo[]> {
    final Photos cachedPhotos;
    final int activityId;
    final SqliteGateway gateway;

    GetActivityPhotosRequest(SqliteGateway gateway, int activityId, Photos cachedPhotos) {
        this.gateway = gateway;
        this.activityId = activityId;
        this.cachedPhotos = cachedPhotos;
    }

    @Override
    public ApiResponse<Photo[]> buildRequest() {
        Uri.Builder uriBuilder = ApiUrls.baseUri();
        uriBuilder.appendPath("activities").appendPath(String.valueOf(activityId)).appendPath("photos");
        Uri url = uriBuilder.build();

        return gateway.apiClient.get(url, Photo[].class);
    }

    @Override
    public Bundle parseResponse(ApiResponse<Photo[]> response) {
        Photos photos = Photos.fromGsonData(activityId, response.getData());
        // The id is set again here from this request, so the object carries this activity id
        // whatever fromGsonData did with it.
        photos.setActivityId(activityId);

        Bundle result = new Bundle();
        result.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, photos);
        // The check runs before updatedAt is stamped below, so the new timestamp plays no part in
        // it; a null cache never sets the flag.
        if(cachedPhotos != null && cachedPhotos.equals(photos))
            result.putSerializable(Gateway.SAME_AS_CACHE, true);

        photos.setUpdatedAt(ClockProvider.getClock().currentTimeMillis());
        gateway.replaceGson(photos);
        return result;
    }
}
