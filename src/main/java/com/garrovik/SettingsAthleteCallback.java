/*
 * Passes an athlete result from the gateway handler to the settings activity's refreshAthlete,
 * whether or not it was a cache hit.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * A callback to process an athlete result
 */
class SettingsAthleteCallback extends GatewayResultHandler<Athlete> {

    final SettingsActivity activity;

    SettingsAthleteCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Athlete athlete, boolean cacheHit) {
        activity.refreshAthlete(athlete);
    }
}
