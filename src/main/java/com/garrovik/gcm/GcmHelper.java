/*
 * Turns push service callbacks into app actions. A new registration id goes to
 * PushNotificationManager. A received message is recorded there and then shown as a system
 * notification that opens the splash screen. Both methods are static and keep no state of their
 * own.
 */
package com.garrovik.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garrovik.SplashActivity;
import com.garrovik.StravaApplication;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * What the GCM service does with a registration and a received push message.
 */
public class GcmHelper {

    /** Tells the server the device's registration id. */
    public static void handleRegistration(StravaApplication app, String registrationId) {
        PushNotificationManager.setDeviceRegistrationId(app, registrationId);
    }

    /**
     * Shows a pushed notification, a JSON object with its "id", its "message" and, for one of a
     * group, its "group_id". The system notification has the notification's id, so reading it in the
     * app clears it; opening it goes to the feed through the splash screen, which clears it and
     * marks it read.
     */
    public static void handleNotification(StravaApplication app, String json) {
        try {
            JSONObject notification = new JSONObject(json);
            // getInt throws JSONException when "id" is missing or not a number, so such a message
            // is only logged and is neither recorded nor shown.
            int id = notification.getInt("id");
            // Recorded before the notification is posted; a message without a group is its own
            // group, so id 7 with no group_id is filed under group 7.
            PushNotificationManager.addNotification(id, notification.optInt("group_id", id), new Date());

            Intent intent = new Intent(app, SplashActivity.class);
            intent.putExtra("com.garrovik.splashRedirect", NavTab.ACTIVITY);
            intent.putExtra("pushNotificationId", id);
            // The id serves as the PendingIntent request code, so each notification gets its own
            // intent, and FLAG_UPDATE_CURRENT puts the newest extras on it when an id comes again;
            // notify with the same id then replaces the earlier notification instead of adding
            // another.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                    .setSmallIcon(R.drawable.strava_logo_orange)
                    .setContentTitle(app.getString(R.string.app_name))
                    .setContentText(notification.optString("message"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.getNotification());
        } catch (JSONException e) {
            AppLog.error("GcmHelper", "Could not read the push notification " + json, e);
        }
    }
}
