/*
 * Shows a confirmation prompt when the heart-rate glossary control is tapped. OK goes to
 * HeartRatePositiveListener. Pressing Cancel and cancelling the dialog both record the same
 * dismiss event, through separate listeners that each hold this object to reach the activity.
 */
package com.garrovik;

import android.app.AlertDialog;
import android.view.View;

import com.garrovik.run.R;

class HeartRateGlossaryClickListener implements View.OnClickListener {
    final HeartRateInformationActivity activity;

    HeartRateGlossaryClickListener(final HeartRateInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // setCancelable(true) lets the back key close the dialog, which runs the cancel listener
        // rather than the negative button's listener.
        builder.setMessage(R.string.heart_rate_glossary_browser_launch_prompt)
            .setCancelable(true)
            .setPositiveButton(
                activity.getResources().getString(R.string.ok),
                new HeartRatePositiveListener(this))
            .setNegativeButton(
                activity.getResources().getString(R.string.cancel),
                new HeartRateNegativeListener(this))
            .setOnCancelListener(new HeartRateCancelListener(this));
        builder.create().show();
    }
}
