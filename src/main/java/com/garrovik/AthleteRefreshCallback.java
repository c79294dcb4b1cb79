/*
 * Profile load callback that discards the athlete it receives and asks the gateway for the host's
 * athlete, delivering to athleteReceiver with the true flag.
 */
package com.garrovik;

import com.garrovik.data.Athlete;

class AthleteRefreshCallback extends ProfileLoadCallback<Athlete> {
  final ProfileActivity host;

  AthleteRefreshCallback(ProfileActivity activity) {
    super(activity);
    host = activity;
  }

  @Override
  protected void onDataWithCacheFlag(Athlete result, boolean dataWasInCache) {
    // request the athlete again from the gateway
    host.gateway.getAthlete(host.athleteId, host.athleteReceiver, true);
  }
}
