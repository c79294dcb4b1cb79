/*
 * Tap handler for a photo's call-to-action button. It closes the dialog, then opens either the
 * photo's ref in a chooser or the connect URI, depending on whether the user linked Instagram.
 */
package com.garrovik.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Photo;
import com.garrovik.run.R;

class RowClickListener implements View.OnClickListener {

	final PhotoPagerAdapter adapter;
	final Photo photo;

	RowClickListener(PhotoPagerAdapter adapter, Photo photo) {
		this.adapter = adapter;
		this.photo = photo;
	}

	@Override
	public void onClick(View v) {
		adapter.fragment.dismiss();

		Intent intent;
		com.google.common.collect.ImmutableMap properties;

		if (adapter.linkedToInstagram) {
			intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(photo.getRef())), "View Photo");
			// The analytics event records which branch ran through the source property.
			properties = com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "linked");
		} else {
			// When not linked, the view intent targets the connect URI from resources instead of
			// the photo.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.fragment.getResources().getString(R.string.photos_connect_uri)));
			properties = com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, "not linked");
		}
		AnalyticsManager.trackEventWithProperties(TrackingEvent.INSTAGRAM_CTA, properties);
		adapter.fragment.startActivity(intent);
	}

}
