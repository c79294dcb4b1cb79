/*
 * Pager adapter that builds one page per photo for the photos dialog, with a caption, a page
 * counter, a square image loaded asynchronously and a call-to-action button. Whether the user has
 * linked Instagram is worked out once in the constructor. That flag decides both the button text
 * and what RowClickListener does on tap.
 */
package com.garrovik.ui;

import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovik.data.Athlete;
import com.garrovik.data.Photo;
import com.garrovik.data.Photos;
import com.garrovik.run.R;

class PhotoPagerAdapter extends PagerAdapter {

	final PhotosDialogFragment fragment;

	private final Photos photos;
	/**
	 * Stays false when there is no user or the gateway returns no athlete.
	 */
	boolean linkedToInstagram = false;

	PhotoPagerAdapter(PhotosDialogFragment fragment, Photos photos) {
		this.fragment = fragment;
		this.photos = photos;

		if (fragment.getStravaApp().getUser() != null) {
			Athlete athlete = fragment.getStravaApp().getGateway().getAthlete(fragment.getStravaApp().getUser().getAthleteId(), null, false);
			linkedToInstagram = athlete != null && athlete.hasLinkedToInstagram();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(fragment.getActivity(), R.layout.photo, null);
		Photo photo = photos.getPhotos()[position];

		TextView captionText = (TextView) view.findViewById(R.id.photo_caption);
		TextView pagingText = (TextView) view.findViewById(R.id.photo_page);
		ImageView image = (ImageView) view.findViewById(R.id.photo_image);

		captionText.setText(photo.getCaption());
		// Page numbers are 1-based, so position 0 of 4 photos shows page 1 of 4.
		pagingText.setText(fragment.getResources().getString(R.string.photos_paging_text, position + 1, photos.getPhotos().length));

		Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
		// The image is a square sized to the shorter screen side, e.g. 720 on a 720 x 1280
		// display.
		int size = Math.min(display.getWidth(), display.getHeight());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		params.width = size;
		params.height = size;
		image.setLayoutParams(params);

		// Both stay hidden until DetailWebViewClient receives the bitmap and reveals them.
		image.setVisibility(View.INVISIBLE);
		captionText.setVisibility(View.INVISIBLE);

		com.handlerexploit.prime.utils.ImageManager.getInstance(fragment.getActivity()).get(new DetailWebViewClient(this, photo, view, image, captionText));

		TextView ctaText = (TextView) view.findViewById(R.id.photo_cta_text);
		if (linkedToInstagram) {
			ctaText.setText(R.string.photos_open_in_instagram);
		} else {
			ctaText.setText(R.string.photos_connect_to_instagram);
		}

		view.findViewById(R.id.photo_cta).setOnClickListener(new RowClickListener(this, photo));

		// The page view itself is the key object, which isViewFromObject compares by identity and
		// destroyItem removes.
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return photos.getPhotos().length;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
}
