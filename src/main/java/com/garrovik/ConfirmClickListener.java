/*
 * Confirm-button handler for a second dialog: it marks the save dialog finished, tells the
 * optional deselect callback held by the prompt listener's dialog, then closes the confirmation
 * and the save dialog.
 */
package com.garrovik;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final SaveDialogDiscardClickListener promptListener;
    final SaveActivityDialog saveDialog;

    ConfirmClickListener(SaveDialogDiscardClickListener promptListener, SaveActivityDialog dialog)
    {
        this.promptListener = promptListener;
        this.saveDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface confirmDialog, int which)
    {
        // Set before the callback runs, so onItemDeselected already sees the dialog as finished.
        saveDialog.finished = true;
        if (promptListener.dialog.saveCallback != null)
        {
            promptListener.dialog.saveCallback.onItemDeselected(saveDialog);
        }
        confirmDialog.dismiss();
        saveDialog.dismissDialog();
    }
}
