/*
 * Handles Google Cloud Messaging callbacks for the run app. An incoming message has its
 * "notification" extra handed to GcmHelper, and a new registration id is also passed to GcmHelper,
 * while errors and unregistration are only logged. Both delegating handlers cast the supplied
 * Context to StravaApplication, so they throw ClassCastException if given any other Context.
 */
package com.garrovik.run;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.garrovik.StravaApplication;
import com.garrovik.gcm.GcmHelper;
import com.garrovik.util.AppLog;

public class GCMIntentService extends GCMBaseIntentService {
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override protected void onError(Context context, String s) {
        AppLog.debug("RunGCMIntentService", "GCMIntentService received an error: " + s);
    }

    @Override protected void onMessage(Context context, Intent intent) {
        StravaApplication stravaApp = (StravaApplication) context;
        GcmHelper.handleNotification(stravaApp, intent.getStringExtra("notification"));
    }

    @Override protected void onRegistered(Context context, String s) {
        StravaApplication stravaApp = (StravaApplication) context;
        GcmHelper.handleRegistration(stravaApp, s);
    }

    @Override protected void onUnregistered(Context context, String s) {
        AppLog.debug("RunGCMIntentService", "GCMIntentService.onUnregistered(): " + s);
    }
}
