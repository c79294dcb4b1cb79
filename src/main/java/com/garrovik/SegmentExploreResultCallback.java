/*
 * Carries one segment search's activity type and bounds through to its result. When data arrives,
 * it records those bounds as the activity's current bounds and passes the segments to showResults.
 * When the request starts, it hides the activity's dialog panel. Errors go to the base listener,
 * and so do raw results after their code is logged.
 */
package com.garrovik;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLngBounds;
import com.garrovik.data.RunOrCycleActivityType;
import com.garrovik.data.SegmentExploreArray;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;

/**
 * A callback to do something with the result of a segment search.
 */
class SegmentExploreResultCallback extends DialogGatewayListener<SegmentExploreArray> {

    final SegmentExploreActivity activity;
    private final RunOrCycleActivityType activityType;
    /**
     * These are the bounds the search was made for, not the map's bounds when the reply comes; the
     * map may have moved in between.
     */
    private final LatLngBounds searchBounds;


    SegmentExploreResultCallback(SegmentExploreActivity activity, RunOrCycleActivityType activityType, LatLngBounds searchBounds) {
        this.activity = activity;
        this.activityType = activityType;
        this.searchBounds = searchBounds;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        AppLog.verbose("SegmentExploreActivity", "Received resultCode " + resultCode + " on segment search");
        super.onResult(resultCode, resultData);
    }

    @Override
    protected void onError(Bundle resultData) {
        super.onError(resultData);
    }

    @Override
    protected void onDataWithCacheFlag(SegmentExploreArray data, boolean isCache) {
        activity.currentBounds = searchBounds;
        activity.showResults(data, activityType);
    }

    @Override
    protected void onStart() {
        activity.dialogPanel.hide();
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return activity.dialogPanel;
    }
}
