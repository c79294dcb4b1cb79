/*
 * Positive button handler of the heart rate glossary dialog. It reaches the activity through the
 * owning listener and opens the store address from the string resources with an ACTION_VIEW
 * intent.
 */
package com.garrovik;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garrovik.run.R;

/**
 * The confirm button opens the heart rate strap store page in the browser.
 */
class HeartRatePositiveListener implements DialogInterface.OnClickListener {
    final HeartRateGlossaryClickListener owner;

    HeartRatePositiveListener(final HeartRateGlossaryClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The address is read from the resources when the button is clicked, not when the listener
        // is built.
        owner.activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(owner.activity.getString(R.string.heart_rate_glossary_store_url))));
    }
}
