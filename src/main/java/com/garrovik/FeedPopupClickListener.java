/*
 * On click, opens StravaPopupActivity with the popupType extra set to 1. The intent is built from
 * context but started from owner; both are FeedActivity instances.
 */
package com.garrovik;

import android.content.Intent;
import android.view.View;

class FeedPopupClickListener implements View.OnClickListener {
    final FeedActivity context;
    final FeedActivity owner;

    FeedPopupClickListener(final FeedActivity owner, final FeedActivity context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        final Intent popupIntent =
            new Intent(context, StravaPopupActivity.class);
        popupIntent.putExtra("popupType", 1);
        owner.startActivity(popupIntent);
    }
}
