/*
 * Routes live broadcasts to a LiveSegmentFragment by checking intent extras in order, where the
 * first match wins: activity created refreshes, activity ended resets the views, and event data is
 * read as a LiveEvent, handled, then the last-match leaderboard is updated.
 */
package com.garrovik.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrovik.data.LiveEvent;

class LiveSegmentReceiver extends BroadcastReceiver
{
	final LiveSegmentFragment fragment;

	LiveSegmentReceiver(LiveSegmentFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.hasExtra("com.garrovik.activity.created"))
		{
			fragment.refresh();
		}
		else if (intent.hasExtra("com.garrovik.activity.ended"))
		{
			fragment.resetViews();
		}
		else if (intent.hasExtra("com.garrovik.event.data"))
		{
			LiveEvent event = (LiveEvent) intent.getSerializableExtra("com.garrovik.event.data");
			fragment.handleEvent(event);
			fragment.updateLastMatchLeaderboard();
		}
	}
}
