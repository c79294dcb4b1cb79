package com.garrovik.analytics;

import com.garrovik.data.Athlete;
import com.garrovik.util.AppLog;

import java.util.Map;

/**
 * Records usage events. There is no analytics service: each event goes to the app's log.
 */
public final class AnalyticsManager {

    private static final String TAG = "Analytics";

    private AnalyticsManager() {
    }

    public static void startSession() {
        AppLog.info(TAG, "session start");
    }

    public static void endSession() {
        AppLog.info(TAG, "session end");
    }

    public static void setAthlete(Athlete athlete) {
        AppLog.info(TAG, "athlete " + (athlete == null ? null : athlete.getId()));
    }

    public static void trackEvent(TrackingEvent event) {
        AppLog.info(TAG, "event " + event);
    }

    public static void trackEventWithProperties(TrackingEvent event, Map<PropertyKey, String> properties) {
        AppLog.info(TAG, "event " + event + " " + properties);
    }
}
