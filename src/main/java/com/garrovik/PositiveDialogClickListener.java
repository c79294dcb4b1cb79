/*
 * Handles a dialog's positive button by calling postToFacebook with true on the owning menu
 * listener's activity; the button index is ignored.
 */
package com.garrovik;

import android.content.DialogInterface;

class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    final ActivityMenuClickListener owner;

    PositiveDialogClickListener(ActivityMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activityActivity.postToFacebook(true);
    }
}
