/*
 * Image request for one photo page. It supplies the source string from the fragment and, when the
 * image manager delivers a bitmap, updates that page's views.
 */
package com.garrovik.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovik.data.Photo;
import com.garrovik.run.R;

class DetailWebViewClient implements com.handlerexploit.prime.utils.ImageManager.Request {

	final PhotoPagerAdapter adapter;
	final Photo photo;
	final View container;
	final ImageView photoView;
	final TextView captionView;

	DetailWebViewClient(PhotoPagerAdapter adapter, Photo photo, View container, ImageView photoView, TextView captionView) {
		this.adapter = adapter;
		this.photo = photo;
		this.container = container;
		this.photoView = photoView;
		this.captionView = captionView;
	}

	@Override
	public String getSource() {
		return adapter.fragment.getInstagramHandle(photo);
	}

	@Override
	public void onImageReceived(String url, Bitmap bitmap) {
		// The progress indicator is hidden on both outcomes, and a null bitmap counts as a failure
		// that shows only the error text.
		container.findViewById(R.id.photo_progress).setVisibility(View.GONE);
		if (bitmap == null) {
			container.findViewById(R.id.photo_error_text).setVisibility(View.VISIBLE);
		} else {
			photoView.setImageBitmap(bitmap);
			container.findViewById(R.id.photo_error_text).setVisibility(View.GONE);
			// PhotoPagerAdapter starts the photo and caption invisible, and they are revealed only
			// here, after a bitmap arrives.
			photoView.setVisibility(View.VISIBLE);
			captionView.setVisibility(View.VISIBLE);
		}
	}
}
