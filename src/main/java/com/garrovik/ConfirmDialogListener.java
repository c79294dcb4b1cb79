/*
 * Any click on the dialog it is attached to makes the map screen, reached through the parent menu
 * listener, share to Facebook; which button was clicked is ignored.
 */
package com.garrovik;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ConfirmMenuClickListener parentListener;

    ConfirmDialogListener(ConfirmMenuClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.mapActivity.shareToFacebook(true);
    }
}
