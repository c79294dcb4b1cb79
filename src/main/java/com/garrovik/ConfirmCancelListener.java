package com.garrovik;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ProfileEditActivity activity;
    final ProfileEditCallback callback;

    ConfirmCancelListener(final ProfileEditActivity activity, final ProfileEditCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The dialog is cancelled first, then the changes are saved with the same callback.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.saveProfile(callback);
    }
}
