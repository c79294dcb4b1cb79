/*
 * Records an analytics event when the user picks a share target on the activity screen, tagging
 * the source as "activity" and adding the owner string when the screen provides one.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class ActivityShareListener implements ShareActionProvider.OnShareTargetSelectedListener {

    final ActivityActivity activity;

    ActivityShareListener(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // No event is sent while the screen's activity field is null.
        if (this.activity.activity != null) {
            String owner = this.activity.getOwnerAnalyticsString();
			// A null owner gets a map with only SOURCE, because ImmutableMap.of rejects null
			// values.
			if (owner == null) {
                this.activity.trackEvent(TrackingEvent.SHARE_ACTIVITY, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE,"activity"));
            } else {
                this.activity.trackEvent(TrackingEvent.SHARE_ACTIVITY, com.google.common.collect.ImmutableMap.of(PropertyKey.OWNER,owner,PropertyKey.SOURCE,"activity"));
            }
        }
        return false;
    }

}
