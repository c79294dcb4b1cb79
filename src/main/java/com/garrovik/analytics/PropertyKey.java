package com.garrovik.analytics;

/**
 * Names of the properties sent with a tracked event.
 */
public enum PropertyKey {
    ACTIVITY_TYPE, METHOD, OWNER, RECEIVE_NOTIFICATIONS, SOURCE
}
