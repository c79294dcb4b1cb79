/*
 * Takes a page of athlete search results from the gateway and hands it to
 * AthleteSearchListProvider, showing and hiding the activity's progress indicator around the
 * request. A reply is accepted only when the query it carries equals the provider's current query,
 * so an older search that answers late is discarded. Other result codes go to the base class,
 * which gets its dialog panel from the fragment.
 */
package com.garrovik;

import android.os.Bundle;

import com.google.common.base.Objects;
import com.garrovik.data.Athlete;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.Gateway;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;

/**
 * Listener for when a page of search results is loaded from the gateway.
 */
class AthleteSearchCallback extends DialogGatewayListener<Athlete[]> {
    final AthleteSearchListProvider provider;

    AthleteSearchCallback(final AthleteSearchListProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void onStart() {
        // The provider's hasItems returns false, so progress is shown at the start of every
        // request.
        if (!provider.hasItems()) {
            ((AthleteListActivity) provider.fragment.getActivity()).showProgress();
        }
    }

    @Override
    protected void onFinish() {
        ((AthleteListActivity) provider.fragment.getActivity()).hideProgress();
    }

    @Override
    public void onResult(final int code, final Bundle resultData) {
        // SUCCESS takes the result path; every other code goes to the base class.
        if (code == Gateway.SUCCESS) {
            final Athlete[] items =
                    (Athlete[]) resultData.getSerializable(Gateway.DEFAULT_BUNDLE_KEY);
            final String query = resultData.getString("query");

            // Objects.equal treats two nulls as equal. A reply for "run" that arrives after the
            // query has become "runn" is discarded here.
            if (!Objects.equal(provider.query, query)) {
                // A stale reply is only logged: it neither delivers items nor calls onFinish.
                AppLog.verbose("FindAthletesListDataProvider", "Dropping stale query: " + query);
            } else {
                onDataWithCacheFlag(items,
                        resultData.getBoolean(Gateway.SAME_AS_CACHE, false));
                // Progress is hidden only after the accepted page has reached the provider.
                onFinish();
            }
        } else {
            super.onResult(code, resultData);
        }
    }

    @Override
    protected void onDataWithCacheFlag(
            final Athlete[] data,
            final boolean cacheUptodate) {
        // The cache flag is not consulted, so both delivery paths feed onItemsLoaded in the same
        // way.
        provider.onItemsLoaded(data);
    }

    @Override
    protected void onData(final Athlete[] data) {
        provider.onItemsLoaded(data);
    }

    @Override
    protected DialogPanel getDialogPanel() {
        return provider.fragment.getPanel();
    }

}
