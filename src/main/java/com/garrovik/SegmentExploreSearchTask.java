/*
 * Runs a segment search for the map's visible bounds. It detaches the previous result receiver and
 * creates a fresh one bound to a new result callback. It then records the bounds as previousBounds
 * and asks the gateway for segments inside them. Cycling searches use the activity's category
 * filter range, and every other type searches categories 0 to 5.
 */
package com.garrovik;

import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.util.AppLog;
import com.garrovik.util.GeoUtils;

/**
 * A task that runs a segment search for the currently visible map bounds.
 */
class SegmentExploreSearchTask implements Runnable {

    final SegmentExploreActivity activity;

    SegmentExploreSearchTask(SegmentExploreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // if the same task is triggered twice, only do the last operation.
        synchronized (activity.callbackLock) {
            // Removing pending posts of this same task means a queued duplicate will not run a
            // second search right after this one.
            activity.handler.removeCallbacks(this);
            runSearch();
        }
    }

    private void runSearch() {
        LatLngBounds bounds = activity.getVisibleBounds();

        // A null means the map is not available, so no search is made and the old receiver stays
        // attached.
        if (bounds == null) {
            AppLog.warn("SegmentExploreActivity", "Bounds are null, returning");
            return;
        }

        // The old receiver's target is cleared first, so a late reply to an earlier search reaches
        // no callback and cannot replace newer results.
        activity.resultReceiver.clearTarget();
        activity.resultReceiver = new DetachableResultReceiver(activity.handler);

        activity.previousBounds = bounds;

        activity.resultReceiver.setTarget(new SegmentExploreResultCallback(activity, activity.activityType, activity.previousBounds));
        int climbCategoryMin = 0;
        int climbCategoryMax = 5;
        if (activity.activityType == RunOrCycleActivityType.CYCLING) {
            climbCategoryMin = activity.categoryFilter.getRange()[0];
            climbCategoryMax = activity.categoryFilter.getRange()[1];
        }

        activity.gateway.doSegmentExplore(GeoUtils.formatBounds(activity.previousBounds), climbCategoryMin, climbCategoryMax, activity.activityType, activity, activity.resultReceiver);
    }
}
