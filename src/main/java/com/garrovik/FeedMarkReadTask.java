/*
 * Handles the gateway reply to marking a batch of notifications as read. When the reply arrives,
 * whether from cache or not, those notifications leave the pending marked-read set and the
 * activity resyncs its notifications.
 */
package com.garrovik;

import com.garrovik.data.StravaNotification;
import com.garrovik.data.StravaNotifications;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.persistence.VoidResult;

class FeedMarkReadTask extends GatewayResultHandler<VoidResult> {
    final FeedActivity activity;
    private final StravaNotification[] notifications;

    public FeedMarkReadTask(
        final FeedActivity activity,
        final StravaNotification[] notifications)
    {
        this.activity = activity;
        this.notifications = notifications;
    }

    @Override
    protected void onDataWithCacheFlag(
        final VoidResult result,
        final boolean fromCache)
    {
        // The batch is cleared first, so the resync runs after these notifications have left the
        // pending set.
        StravaNotifications.clearPendingMarkedReadNotifications(notifications);
        activity.syncNotifications();
    }
}
