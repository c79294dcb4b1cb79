/*
 * Dialog button listener that completes the edit flow by running the stored callback directly,
 * without saving, whichever button index is passed.
 */
package com.garrovik;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final ProfileEditActivity activity;
    final ProfileEditCallback callback;

    ConfirmDialogClickListener(ProfileEditActivity activity, ProfileEditCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        callback.onComplete();
    }
}
