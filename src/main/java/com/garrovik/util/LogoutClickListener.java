package com.garrovik.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.garrovik.StravaApplication;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.TrackingEvent;

final class LogoutClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    LogoutClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StravaApplication app = (StravaApplication) activity.getApplication();
        // The logout event is tracked on every click. Logout and finishing the activity happen
        // only when isLoggedIn is true.
        AnalyticsManager.trackEvent(TrackingEvent.LOGOUT);

        if (app.isLoggedIn()) {
            app.logout(new LogoutCallback(this));
        }
    }
}
