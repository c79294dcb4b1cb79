package com.garrovik;

import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.util.AppLog;

/**
 * Periodically checks the visible map bounds and triggers a segment refresh when they change
 * significantly.
 */
class MapBoundsWatcher implements Runnable {

    final SegmentExploreActivity activity;
    private LatLngBounds lastBounds;

    MapBoundsWatcher(SegmentExploreActivity activity) {
        this.activity = activity;
    }

    /**
     * Reposts itself every 100 ms. A null bounds result ends the loop, since nothing is scheduled
     * on that path.
     */
    @Override
    public void run() {
        LatLngBounds mapBounds = activity.getVisibleBounds();
        if (mapBounds == null) {
            AppLog.warn("SegmentExploreActivity", "mapBounds was null - assuming map is gone, don't reschedule map watching.");
        } else {
            // While the map is still moving, fetching waits for it to settle.
            if (activity.wasMapMovedRecently() || mapBounds.equals(activity.visibleBounds)) {
                // either the map has moved recently or the current bounds are
                // exactly that as the previous
                // there is no need to actually go and refresh the data
                scheduleNext();
            } else { // previous bounds are different
                // we just need to see if this is a new set of bounds worth fetching
                // if the news bounds are different enough compared to what we have already asked for
                if (isNewBounds(mapBounds) && SegmentExploreActivity.isSignificantChange(this.activity.previousBounds, mapBounds)) {
                    AppLog.verbose("SegmentExploreActivity", "MapBoundsWatcher noticed a useful map change.");
                    // Recorded so the same bounds do not trigger another refresh on the next poll.
                    lastBounds = mapBounds;
                    activity.refreshSegmentsDelayed();
                }
                scheduleNext();
            }
        }
    }

    private void scheduleNext() {
        // Removing first keeps only one pending callback, even if this runnable was also posted
        // elsewhere.
        activity.handler.removeCallbacks(this);
        activity.handler.postDelayed(this, 100);
    }

    /**
     * Are these bounds actually different to the last ones we asked for?
     */
    private boolean isNewBounds(LatLngBounds mapBounds) {
        return lastBounds == null || !lastBounds.equals(mapBounds);
    }
}
