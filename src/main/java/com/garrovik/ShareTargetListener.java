/*
 * When a share target is picked while the map screen holds no segment, logs a share-activity event
 * with source "activity"; with a segment set, no event is sent.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {
    final MapActivity mapActivity;

    ShareTargetListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        if (mapActivity.segment == null) {
            mapActivity.trackEvent(TrackingEvent.SHARE_ACTIVITY,
                    com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "activity"));
        }
        return false;
    }
}
