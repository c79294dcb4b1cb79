/*
 * Sends the editable fields of an existing activity to activities/{id} as a JSON PUT. A Facebook
 * token is added when sharing is requested, and start time, elapsed time and distance are added
 * for manual activities. The Activity the server returns gets the athlete of the sent activity, is
 * saved to the local database through the gateway, and is returned under DEFAULT_BUNDLE_KEY.
 */
package com.garrovik.persistence;

import android.net.Uri;
import android.os.Bundle;

import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Activity;
import com.garrovik.util.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class PutActivityRequest implements GatewayRequest<Activity> {

  final SqliteGateway gateway;
  final Activity activity;

  PutActivityRequest(SqliteGateway gateway, Activity activity) {
    this.gateway = gateway;
    this.activity = activity;
  }

  @Override
  public ApiResponse<Activity> buildRequest() {

    JSONObject activityData = new JSONObject();
    try {
      activityData.put("name", activity.getName())
          .put("private", activity.isPrivate())
          .put("type", activity.getType())
          .put("gear_id", activity.getGearId())
          .put("commute", activity.isCommute())
          .put("trainer", activity.isTrainer())
          .put("description", activity.getDescription());

      if (activity.shouldFacebookShare()) {
        JSONObject fb = new JSONObject();
        // The token comes from the application's current user, not from the activity.
        fb.put("token", gateway.application.getUser().getFbAccessToken());
        activityData.put("facebook", fb);
      }

      // Only manual activities send timing and distance; all other activities omit these three
      // fields.
      if (activity.isManualActivity()) {
        // getStartTimestamp is wrapped in a Date, so it is read as milliseconds since the epoch
        // before DateFormatter formats it.
        activityData.put("start_date", DateFormatter.formatDate(new Date(activity.getStartTimestamp())))
            .put("elapsed_time", activity.getElapsedTime())
            .put("distance", activity.getDistance());
      }

    } catch (JSONException e) {
      // A JSON failure becomes a placeholder response that carries an exception, so nothing is
      // thrown from here.
      ApiResponse<Activity> response = ApiResponse.placeholder();
      response.setException(new Exception("Invalid JSON in putActivity"));
      return response;
    }

    Uri uri = ApiUrls.baseUri().appendPath("activities")
        .appendPath(String.valueOf(activity.getActivityId()))
        .build();
    return gateway.apiClient.put(uri, activityData, Activity.class);
  }

  @Override
  public Bundle parseResponse(ApiResponse<Activity> response) {

    Activity activity = response.getData();
    // The response is used as returned except for the athlete fields. These are copied from the
    // activity that was sent before saving, so the stored copy keeps the same athlete.
    activity.setAthlete(this.activity.getAthlete());
    activity.setAthleteId(this.activity.getAthleteId());

    gateway.saveActivityToDB(activity);

    Bundle bundle = new Bundle();
    bundle.putSerializable(Gateway.DEFAULT_BUNDLE_KEY, activity);
    return bundle;
  }
}
