/*
 * Gateway result handler for an activity's streams load that passes the streams to the owning
 * screen's charts fragment, whether they came from cache or not.
 */
package com.garrovik;

import com.garrovik.data.Streams;
import com.garrovik.persistence.GatewayResultHandler;

  /* object to handle callbacks from the activity streams load */
class ActivityStreamsCallback extends GatewayResultHandler<Streams> {
  final ActivityActivity activity;

  ActivityStreamsCallback(ActivityActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onDataWithCacheFlag(Streams result, boolean dataFromCache) {
    activity.getChartsFragment().setStreams(result);
  }
}
