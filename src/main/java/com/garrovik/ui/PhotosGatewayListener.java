/*
 * Gateway callback for the photos dialog. New data, cached or fresh alike, is stored on the
 * fragment and shown, and on error the previously stored photos are shown again.
 */
package com.garrovik.ui;

import android.os.Bundle;

import com.garrovik.data.Photos;
import com.garrovik.persistence.DialogGatewayListener;

class PhotosGatewayListener extends DialogGatewayListener<Photos> {

	final PhotosDialogFragment fragment;

	PhotosGatewayListener(PhotosDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onDataWithCacheFlag(Photos data, boolean isCache) {
		fragment.photos = data;
		fragment.showPhotos(data);
	}

	@Override
	protected void onError(Bundle errorData) {
		fragment.showPhotos(fragment.photos);
	}

	@Override
	protected DialogPanel getDialogPanel() {
		return fragment.panel;
	}

}
