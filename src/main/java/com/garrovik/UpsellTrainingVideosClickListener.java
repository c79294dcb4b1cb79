/*
 * On click, records an upsell tracking event with its source set to training_videos, then opens
 * PremiumActivity with 6 under the index_to_preselect_key extra.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class UpsellTrainingVideosClickListener implements View.OnClickListener {
	UpsellTrainingVideosClickListener(TrainingVideosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.trackEvent( TrackingEvent.UPSELL_TRAINING_VIDEOS_CLICK,
			com.google.common.collect.ImmutableMap.of( PropertyKey.SOURCE, "training_videos" ));
		Intent i = new Intent( activity, PremiumActivity.class );
		i.putExtra( "index_to_preselect_key", 6 );
		activity.startActivity( i );
	}

	final TrainingVideosActivity activity;
}
