package com.garrovik.ui;

import android.graphics.Bitmap;

/** Sets the result bitmap into the image view. */
class AthleteImageLoadCallback implements com.handlerexploit.prime.utils.ImageManager.OnImageReceivedListener {
    final AthleteImageView imageView;

    AthleteImageLoadCallback(AthleteImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onImageReceived(String url, Bitmap image) {
        // A null bitmap leaves the current image unchanged rather than clearing the view.
        if (image != null) {
            imageView.setImageBitmap(image);
        }
    }
}
