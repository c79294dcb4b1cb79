/*
 * A Robolectric shadow for LocationManager that accepts GPS status listeners, so code that
 * registers one can run under tests.
 */
package com.garrovik;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The system keeps the GPS status listener working for apps that target API 30 or lower (this
 * app targets 16); Robolectric's location manager refuses it on any API above 30. No satellite
 * status is ever reported here.
 */
@Implements(LocationManager.class)
public class OldTargetLocationManager extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // The listener is never stored, so it is never called and removal has nothing to undo.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
