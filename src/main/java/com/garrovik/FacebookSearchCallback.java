/*
 * Listener for Facebook contact searches. It shows the list activity's progress on start and hides
 * it on finish. A successful reply is accepted only when its query still matches the provider's
 * searchQuery, and accepted results go to onItemsLoaded. Other result codes go to the base
 * listener.
 */
package com.garrovik;

import android.os.Bundle;

import com.google.common.base.Objects;
import com.garrovik.data.FacebookSearch;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.persistence.Gateway;
import com.garrovik.ui.DialogPanel;
import com.garrovik.util.AppLog;

class FacebookSearchCallback extends DialogGatewayListener<FacebookSearch> {
	final com.garrovik.FacebookAthleteListDataProvider provider;
	FacebookSearchCallback(com.garrovik.FacebookAthleteListDataProvider activityListDataProvider) {
		provider = activityListDataProvider;
	}

	/**
	 * The cast requires the fragment to be hosted in an AthleteListActivity.
	 */
	@Override
	protected void onStart() {
		((AthleteListActivity)provider.fragment.getActivity()).showProgress();
	}
	
	@Override
	protected void onFinish() {
		((AthleteListActivity)provider.fragment.getActivity()).hideProgress();
	}
	
	@Override
	public void onResult(int resultCode, Bundle data) {
		// SUCCESS is treated as a result; any other code goes to the base handling.
		if (resultCode == Gateway.SUCCESS) {
			String query = data.getString("query");
			// Stale check: if "ann" was searched and then "anna", a late reply for "ann" is logged
			// and dropped, so the newer results stay on screen.
			if (!Objects.equal(provider.searchQuery, query)) {
				AppLog.verbose("FacebookAthleteListDataProvider", "Dropping stale query: " + query + "(mQuery: " + provider.searchQuery + ")");
			} else {
				// Recorded before the results are applied, so the provider's loadData sees this
				// query as already displayed.
				provider.resultsQuery = query;
				onDataWithCacheFlag((FacebookSearch) data.getSerializable(Gateway.DEFAULT_BUNDLE_KEY), data.getBoolean(Gateway.SAME_AS_CACHE, false));
				// Called directly because this success path does not go through the base onResult.
				onFinish();
			}
		} else {
			super.onResult(resultCode, data);
		}
	}
	
	@Override
	protected void onDataWithCacheFlag(FacebookSearch result, boolean cacheVersionUpToDate) {
		provider.onItemsLoaded(result);
	}

	@Override
	protected void onData(FacebookSearch result) {
		provider.onItemsLoaded(result);
	}

	@Override
	protected DialogPanel getDialogPanel() {
		return provider.fragment.getPanel();
	}
}
