package com.garrovik.ui;

import android.os.Bundle;

import com.garrovik.data.LiveAthlete;
import com.garrovik.persistence.GatewayResultHandler;

/**
 * Result handler for loading live friends
 */
class LiveFriendsLoadTask extends GatewayResultHandler<LiveAthlete[]>
{
	final LiveFriendsFragment fragment;
	
	LiveFriendsLoadTask(LiveFriendsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	protected void onStart()
	{
		// Stays true from the start until onFinish, which resets it after both success and error.
		fragment.loading = true;
	}
	
	@Override
	protected void onDataWithCacheFlag(LiveAthlete[] result, boolean fromCache)
	{
		// Cached and fresh results are shown the same way.
		fragment.showAthletes(result);
	}

	@Override
	protected void onError(Bundle gatewayError)
	{
		// if there was a problem loading live friends, show no athletes
		fragment.showAthletes(null);
	}

	@Override
	protected void onFinish()
	{
		fragment.loading = false;
	}

}
