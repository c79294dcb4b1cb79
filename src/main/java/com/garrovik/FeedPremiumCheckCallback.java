/*
 * Handles the athlete returned by the premium expiration check. When the activity reports that a
 * notice is due, the expiration notice is shown and the time it appeared is recorded. Errors go
 * through the base class, using the activity's dialog panel.
 */
package com.garrovik;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;
import com.garrovik.util.ClockProvider;

class FeedPremiumCheckCallback
    extends DialogGatewayListener<Athlete>
{
    final FeedActivity activity;

    /**
     * Create a callback object to handle the
     * premium expiration check callback.
     */
    FeedPremiumCheckCallback(final FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDataWithCacheFlag(
            final Athlete athlete,
            final boolean fromCache) {
        // A null athlete is logged and skipped, so no notice appears.
        if (athlete == null) {
            AppLog.error("FeedActivity", "Athlete was null checking premium status.");
        } else if (activity.isPremiumNoticeDue(athlete.isPremium(), athlete.getPremiumExpirationDate())) {
            activity.showExpirationNotice(true);
            // Stored after the notice is shown, using the elapsed-realtime reading from
            // ClockProvider's clock.
            activity.expirationNoticeTime = ClockProvider.getClock().elapsedRealtime();
        }
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.dialogPanel;
    }

}
