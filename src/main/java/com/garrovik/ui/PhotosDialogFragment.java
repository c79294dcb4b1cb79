/*
 * Lightbox dialog that pages through the photos of one ride. newInstance stores the ride id and
 * source in the arguments, and onCreate reads them back and records an analytics event. Each
 * onResume hides the panel, attaches photosCallback and asks the gateway for the photos. onPause
 * detaches the callback and dismisses the dialog. showPhotos builds the pager, or shows a toast
 * and dismisses when there are no photos.
 */
package com.garrovik.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrovik.StravaBaseDialogFragment;
import com.garrovik.analytics.AnalyticsManager;
import com.garrovik.analytics.PropertyKey;
import com.garrovik.analytics.TrackingEvent;
import com.garrovik.data.Photo;
import com.garrovik.data.Photos;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.run.R;

import java.util.List;

public class PhotosDialogFragment extends StravaBaseDialogFragment {

	DialogPanel panel;
	private int rideId;
	Photos photos = null;

	private DetachableResultReceiver resultReceiver;
	private final DialogGatewayListener<Photos> photosCallback = new PhotosGatewayListener(this);

	public static PhotosDialogFragment newInstance(int rideId, String source) {
		PhotosDialogFragment pf = new PhotosDialogFragment();
		pf.setStyle(STYLE_NO_TITLE, R.style.LightboxDialog);
		Bundle args = new Bundle();
		args.putInt("rideId", rideId);
		args.putString(PropertyKey.SOURCE.name(), source);
		pf.setArguments(args);
		return pf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rideId = getArguments().getInt("rideId");
		String source = getArguments().getString(PropertyKey.SOURCE.name());
		AnalyticsManager.trackEventWithProperties(TrackingEvent.INSTAGRAM_DIALOG, com.google.common.collect.ImmutableMap.of(PropertyKey.SOURCE, source));

		resultReceiver = new DetachableResultReceiver(new Handler());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photos_dialog, container, false);

		/* initialize panel */
		panel = (DialogPanel) view.findViewById(R.id.photo_dialog_panel);

		/* set up click on close icon listener */
		View close = view.findViewById(R.id.photo_dialog_close);
		close.setOnClickListener(new DismissClickListener(this));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		panel.hide();

		resultReceiver.setTarget(photosCallback);
		// The gateway's return value is kept in photos; further results reach photosCallback
		// through resultReceiver.
		photos = getStravaApp().getGateway().getActivityPhotos(rideId, resultReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no state is saved for this dialog
	}

	@Override
	public void onPause() {
		super.onPause();

		// unregister for updates
		resultReceiver.clearTarget();

		// get rid of the dialog
		dismiss();
	}

	void showPhotos(Photos photos) {
		// A null container, a null array and an empty array are all handled the same way.
		if (photos == null || photos.getPhotos() == null || photos.getPhotos().length == 0) {
			Toast.makeText(getActivity(), R.string.photos_no_photos_toast, Toast.LENGTH_SHORT).show();
			PhotosDialogFragment.this.dismiss();
		} else {
			PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(PhotosDialogFragment.this, photos);

			// The pager keeps up to five pages on each side of the current one alive.
			int OFFSCREEN_PAGES = 5;
			ViewPager pager = (ViewPager) this.getView().findViewById(R.id.photos_dialog_pager);
			pager.setOffscreenPageLimit(OFFSCREEN_PAGES);
			pager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Builds a string from the second path segment of the photo reference. Example: a reference
	 * whose path is /a/b gives segments [a, b] and uses b; a path with fewer than two segments
	 * makes get(1) throw.
	 */
	String getInstagramHandle(Photo photo) {
		List<String> pathParts = Uri.parse(photo.getRef()).getPathSegments();
		return getResources().getString(R.string.instagram_uri, pathParts.get(1));
	}

}
