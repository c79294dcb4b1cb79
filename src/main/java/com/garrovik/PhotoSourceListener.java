/*
 * Handles the choice in the profile picture source dialog. It starts one of two activities for a
 * result, each tagged with its own request code from ProfileEditActivity.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the source chosen in the profile picture dialog: 0 takes a photo with the camera into a
 * new photo file, 1 picks an image from the gallery. The results come back to the edit screen,
 * which crops them.
 */
class PhotoSourceListener implements DialogInterface.OnClickListener {
    final ProfileEditActivity activity;

    PhotoSourceListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera app writes the image to this file instead of
            // returning it in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getPhotoPath(true))));
            activity.startActivityForResult(intent, ProfileEditActivity.requestCapture);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The image wildcard accepts any image format the picker offers.
            intent.setType("image/*");
            activity.startActivityForResult(intent, ProfileEditActivity.requestPick);
        }
    }
}
