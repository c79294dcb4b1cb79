/*
 * Menu item handler that holds a share intent prepared in advance; picking the item starts that
 * intent from the challenge screen.
 */
package com.garrovik;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Starts the given share intent when its menu item is picked.
 */
class ChallengeMenuItemListener implements MenuItem.OnMenuItemClickListener {

    final ChallengeIndividualActivity activity;
    final Intent intent;

    ChallengeMenuItemListener(ChallengeIndividualActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivity(intent);
        // Returning true marks the click as handled, so the menu does not process it further.
        return true;
    }
}
