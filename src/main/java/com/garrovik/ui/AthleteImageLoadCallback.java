package com.garrovik.ui;

import android.graphics.Bitmap;

/** Sets the result bitmap into the image view while the view still shows that athlete. */
class AthleteImageLoadCallback implements com.handlerexploit.prime.utils.ImageManager.OnImageReceivedListener {
    final AthleteImageView imageView;

    AthleteImageLoadCallback(AthleteImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onImageReceived(String url, Bitmap image) {
        // A null bitmap leaves the current image unchanged rather than clearing the view, and a
        // bitmap for a path the view no longer waits for is dropped.
        if (image != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(image);
        }
    }
}
