/*
 * Loads the athlete for ActivitiesListFragment. onStart flags refreshing and shows the host's
 * loading state. Data is stored on the fragment before refreshIfStale runs, and onFinish clears
 * the flag and reports success to the host.
 */
package com.garrovik.ui;

import com.garrovik.data.Athlete;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * Callback that stores the loaded athlete and refreshes the fragment.
 */
class AthleteLoadCallback extends GatewayResultHandler<Athlete> {
    final ActivitiesListFragment fragment;

    AthleteLoadCallback(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onStart() {
        fragment.refreshing = true;
        if (fragment.host != null) {
            fragment.host.showLoading();
        }
    }

    @Override
    protected void onDataWithCacheFlag(Athlete data, boolean fromCache) {
        fragment.athlete = data;
        // refreshing is cleared before refreshIfStale, so that method sees no load in progress.
        fragment.refreshing = false;
        fragment.refreshIfStale();
    }

    @Override
    protected void onFinish() {
        fragment.refreshing = false;
        if (fragment.host != null) {
            fragment.host.showLoadResult(true, null);
        }
    }
}
