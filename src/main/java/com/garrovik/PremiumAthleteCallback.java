/*
 * Passes the athlete loaded by the gateway to the premium screen, whether it came from cache or
 * not; the cache flag is ignored.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.GatewayResultHandler;

class PremiumAthleteCallback extends GatewayResultHandler<Athlete> {

    final PremiumActivity activity;

    PremiumAthleteCallback(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(Athlete data, boolean fromCache) {
        activity.handleAthlete(data);
    }
}
