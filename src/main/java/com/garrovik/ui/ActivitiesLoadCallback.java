/*
 * Drives the feed refresh for ActivitiesListFragment through the GatewayResultHandler hooks.
 * onStart marks the fragment as refreshing and shows the host's loading state. onDataWithCacheFlag
 * records the refresh time, restarts the feed loader and turns paging on or off, while onFinish
 * and onError clear the refreshing flag and report the outcome to the host. The handler writes
 * straight into the fragment's fields, so the fragment's prefs, loadingPanel and adapter must be
 * set before results arrive.
 */
package com.garrovik.ui;

import android.os.Bundle;
import android.view.View;

import com.garrovik.data.Activity;
import com.garrovik.persistence.Gateway;
import com.garrovik.persistence.GatewayResultHandler;
import com.garrovik.util.ActivityUtils;
import com.garrovik.util.ClockProvider;

/**
 * Callback that refreshes the feed after activities are loaded.
 */
class ActivitiesLoadCallback extends GatewayResultHandler<Activity[]> {
    final ActivitiesListFragment fragment;

    ActivitiesLoadCallback(ActivitiesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onStart() {
        fragment.refreshing = true;
        // The host listener is optional, so each host call here is null-checked.
        if (fragment.host != null) {
            fragment.host.showLoading();
        }
    }

    @Override
    protected void onDataWithCacheFlag(Activity[] data, boolean fromCache) {
        // The refresh time is stored on every delivery, whether cached or not and even when data
        // is null. commit() writes it synchronously.
        fragment.prefs.edit().putLong(fragment.lastRefreshKey(), ClockProvider.getClock().currentTimeMillis()).commit();

        if (data != null) {
            fragment.loadingPanel.setVisibility(View.GONE);
            fragment.restartFeedLoader();
            // A page of 30 or more activities offers load-more. For example, 12 results disable
            // it.
            if (data.length >= 30) {
                fragment.adapter.enableLoadMore();
            } else {
                fragment.adapter.disableLoadMore();
            }
        } else {
            // Null data still restarts the feed loader but leaves the loading panel and load-more
            // as they were.
            fragment.restartFeedLoader();
        }
    }

    @Override
    protected void onFinish() {
        fragment.refreshing = false;

        if (fragment.host != null) {
            fragment.host.showLoadResult(true, null);
        }
    }

    @Override
    protected void onError(Bundle data) {
        fragment.refreshing = false;
        fragment.loadingPanel.setVisibility(View.GONE);
        // A logged-out result closes the screen instead of reporting to the host. Either way,
        // load-more is disabled afterwards.
        if (Gateway.LOGGED_OUT.equals(data)) {
            ActivityUtils.finishForLogout(fragment.getActivity());
        } else {
            if (fragment.host != null) {
                fragment.host.showLoadResult(false, data);
            }
        }
        fragment.adapter.disableLoadMore();
    }

}
