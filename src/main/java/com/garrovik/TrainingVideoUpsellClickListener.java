/*
 * Upsell button handler: records an upsell click tagged with the training-videos source, then
 * opens the premium screen with the value 6 under the preselect index extra.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;

class TrainingVideoUpsellClickListener implements View.OnClickListener {

	final TrainingVideoDetailsActivity activity;
	
	TrainingVideoUpsellClickListener(TrainingVideoDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.trackEvent(TrackingEvent.UPSELL_TRAINING_VIDEOS_CLICK, 
				ImmutableMap.of(PropertyKey.SOURCE, "training_videos"));
		
		Intent intent = new Intent(activity, PremiumActivity.class);
		intent.putExtra("index_to_preselect_key", 6);
		activity.startActivity(intent);
	}

}
