package com.garrovik.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback class used to set a loaded image on an ImageView
 */
public class ImageViewBitmapCallback implements com.handlerexploit.prime.utils.ImageManager.OnImageReceivedListener {

	private ImageView imageView;
	
	public ImageViewBitmapCallback(ImageView imageView) {
		this.imageView = imageView;
	}
	
	/**
	 * If a callback has been saved, but the fragment/context is no longer
	 * available, call this method to clear the reference (and prevent a 
	 * possible memory leak)
	 */
	public synchronized void clear() {
		// After this, delivered bitmaps are dropped.
		imageView = null;
	}

	@Override
	public synchronized void onImageReceived(String url, Bitmap bitmap) {
		// Both methods are synchronized, so a bitmap arriving after clear() is never set. A null
		// bitmap is ignored.
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
